/*
 * Draws the fixed "all" folder chip, which is shown active when the state's active folder is "all"
 * and selects "all" when tapped.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

internal class ChatListAllFolderItem(
    private val state: UiState,
    private val viewModel: SelrezoViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        FolderChip(label = "Все", active = state.activeFolder == "all", onClick = { viewModel.setActiveFolder("all") })
    }
}
