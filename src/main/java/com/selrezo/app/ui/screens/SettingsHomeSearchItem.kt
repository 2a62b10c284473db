/*
 * Renders the settings search field, bound to a query state that the caller owns.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.selrezo.app.ui.capsule.CapSearchPill

@Composable
fun LazyItemScope.SettingsHomeSearchItem(query: MutableState<String>) {
    val q = query.value
    // The field shows query.value, but edits go through SettingsSearchChange.onQueryChange with
    // the state and the new text instead of being written here. The shown text changes only if
    // that handler updates the state.
    CapSearchPill(
        value = q,
        onValueChange = {
            SettingsSearchChange.onQueryChange(query, it)
        },
        placeholder = "Поиск в настройках",
        icon = Icons.Filled.Search,
        modifier = Modifier.fillMaxWidth(),
    )
}
