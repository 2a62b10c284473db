/*
 * Draws a chip for the folder at index i, labelled with its icon and then its name. The chip is
 * selected while the folder's id is the active folder, and a tap makes it active.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selrezo.app.data.model.ChatFolder
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

class FolderItemContent(
    private val items: List<Any>,
    private val vm: SelrezoViewModel,
    private val st: State<UiState>,
) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        // Every item must be a ChatFolder, or this cast throws.
        val folder = items[i] as ChatFolder
        FolderChip(
            "${folder.icon} ${folder.name}",
            st.value.activeFolder == folder.id,
            { vm.setActiveFolder(folder.id) },
        )
    }
}
