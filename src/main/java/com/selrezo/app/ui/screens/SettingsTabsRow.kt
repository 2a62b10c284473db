/*
 * Emits one Tab per SettingsTab entry in declaration order, labelled by tabLabel in the current
 * language; clicks go through SettingsTabSelect.selectTab.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.SettingsTab
import com.selrezo.app.viewmodel.UiState

@Composable
internal fun SettingsTabsRow(model: SelrezoViewModel, state: State<UiState>) {
    // Selection and bold weight both compare against the same settingsTab, so the highlighted tab
    // is always the bold one.
    SettingsTab.values().forEach { tab ->
        Tab(
            selected = state.value.settingsTab == tab,
            onClick = { SettingsTabSelect.selectTab(model, tab) },
            text = {
                Text(
                    tabLabel(tab, state.value.lang),
                    fontWeight = if (state.value.settingsTab == tab) FontWeight.Bold else FontWeight.Normal,
                )
            },
        )
    }
}
