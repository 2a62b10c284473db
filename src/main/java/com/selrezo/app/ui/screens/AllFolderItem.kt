/*
 * Draws the fixed first chip of the folder row, selected while the active folder is "all"; tapping
 * it sets that folder through the view model.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

// ── Chat list ────────────────────────────────────────────────────────────────

class AllFolderItem(private val vm: SelrezoViewModel, private val st: State<UiState>) {
    @Composable
    fun LazyItemScope.Content() {
        FolderChip(
            "Все чаты",
            st.value.activeFolder == "all",
            { vm.setActiveFolder("all") }
        )
    }
}
