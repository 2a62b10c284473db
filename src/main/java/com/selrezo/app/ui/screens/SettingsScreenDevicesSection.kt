/*
 * Wraps the devices tab as a settings list item, handing it the view model and the current UI
 * state.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/**
 * Settings list item showing the devices tab.
 */
internal class SettingsScreenDevicesSection(
    private val vm: SelrezoViewModel,
    private val state: State<UiState>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reading state.value during composition makes this item recompose when the state changes.
        DevicesTab(state.value, vm)
    }
}
