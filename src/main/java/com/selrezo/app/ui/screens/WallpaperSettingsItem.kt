/*
 * Places the wallpaper entry row inside an SCard as one item of a lazy list.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/** Карточка темы и обоев. */
private class WallpaperSettingsItem(
    private val vm: SelrezoViewModel,
    private val st: State<UiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // Builds a new WallpaperEntryContent on each composition and invokes it at once.
            SCard { WallpaperEntryContent(vm = vm, st = st)() }
        }
    }
}
