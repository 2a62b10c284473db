/*
 * Draws the folder chip at a given lazy-list index; it is shown active when its id matches the
 * state's active folder, and tapping it selects that folder.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selrezo.app.data.model.ChatFolder
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

internal class FolderItem(
    private val items: List<ChatFolder>,
    private val state: UiState,
    private val viewModel: SelrezoViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val folder = items[i]
        // trim removes the space left at either end when the icon or the name is blank.
        FolderChip(label = "${folder.icon} ${folder.name}".trim(), active = state.activeFolder == folder.id, onClick = { viewModel.setActiveFolder(folder.id) })
    }
}
