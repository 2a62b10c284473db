/*
 * Wraps the folders tab in an invokable object so a lazy list item can render it from the shared
 * view model and UI state.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

internal class FoldersTabLambda(private val vm: SelrezoViewModel, private val state: State<UiState>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reading state.value during composition makes this item recompose the folders tab on each
        // UiState change.
        FoldersTab(state.value, vm)
    }
}
