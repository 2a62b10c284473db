/*
 * Wraps the wallpaper settings as a settings list item, handing them the view model and the
 * current UI state.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/**
 * Settings list item showing the wallpaper settings.
 */
internal class SettingsScreenWallpaperSection(
    private val vm: SelrezoViewModel,
    private val state: State<UiState>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reading state.value during composition makes this item recompose when the state changes.
        WallpaperSettings(state.value, vm)
    }
}
