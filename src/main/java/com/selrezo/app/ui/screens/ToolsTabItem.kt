/*
 * Renders ToolsTab as a lazy-list item from UiState alone; unlike the other adapters it holds no
 * view model.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selrezo.app.viewmodel.UiState

/** LazyColumn item adapter for ToolsTab */
class ToolsTabItem(
    private val st: State<UiState>
) {
    @Composable operator fun invoke(item: LazyItemScope) {
        ToolsTab(st.value)
    }
}
