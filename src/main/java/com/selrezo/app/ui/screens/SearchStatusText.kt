/*
 * Shows the status line for contact search. It displays a loading message while a search runs, a
 * hint while the trimmed query is under two characters, and the stored search error otherwise.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrezo.app.viewmodel.UiState

private class SearchStatusText(
    private val st: UiState,
    private val query: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
    ) {
            // Order matters: loading takes priority over the short-query hint, so "  a" still
            // shows "Ищем…" while loading. With loading false, " a " trims to length 1 and shows
            // the hint.
            val msg = when {
                st.contactSearchLoading -> "Ищем…"
                query.value.trim().length < 2 -> "Введите полный номер телефона (с кодом страны) или имя. Контакт появится после того, как человек подтвердит заявку."
                else -> st.contactSearchError
            }
            Text(
                msg,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 12.dp),
            )
    }
}
