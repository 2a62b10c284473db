/*
 * Shows the favorites screen as a full-size lazy column padded by the given insets. Its items come
 * from a LazyListScope builder that reads the favorites from the held UiState.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.selrezo.app.R
import com.selrezo.app.viewmodel.UiState

class FavoritesListContent(private val state: State<UiState>) {
    @Composable
    fun Content(pad: PaddingValues) {
        LazyColumn(modifier = Modifier.fillMaxSize().padding(pad), content = buildFavoritesList(state))
    }

    /**
     * Reads state.value inside the builder. Only an empty favorites list adds an item, the
     * placeholder text, while a non-empty list adds no items.
     */
    internal fun buildFavoritesList(state: State<UiState>): LazyListScope.() -> Unit = {
        if (state.value.favorites.isEmpty()) item { Text(stringResource(R.string.nothing_in_favorites)) }
    }
}
