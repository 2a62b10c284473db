/*
 * Wraps the tools tab as a settings list item, giving it only the current UI state and no view
 * model.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selrezo.app.viewmodel.UiState

/**
 * Settings list item showing the tools tab.
 */
internal class SettingsScreenToolsSection(
    private val state: State<UiState>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reading state.value here recomposes the item on state changes.
        ToolsTab(state.value)
    }
}
