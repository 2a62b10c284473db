/*
 * Lays out the settings screen as a scrollable tab row above a lazy list that shows the page for
 * the tab stored in UiState.settingsTab. SettingsTabsRow fills the row using vm and st.
 * SettingsTabPages.buildLazyColumn then adds the single item for whichever tab is selected.
 * showDelete passes through untouched, and only the security page receives it.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.SettingsTab
import com.selrezo.app.viewmodel.UiState

@Composable
internal fun SettingsTabsContent(
    pad: PaddingValues,
    st: State<UiState>,
    vm: SelrezoViewModel,
    showDelete: MutableState<Boolean>
) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(pad),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ScrollableTabRow(
            selectedTabIndex = SettingsTab.values().indexOf(st.value.settingsTab),
            edgePadding = 12.dp
        ) {
            SettingsTabsRow(vm, st)
        }
        LazyColumn(
            Modifier
                .fillMaxSize()
                .padding(16.dp),
            content = { SettingsTabPages.buildLazyColumn(st, vm, showDelete, this) }
        )
    }
}

/** The body of the tab selected in UiState.settingsTab (StateScopeDelegate). */
internal object SettingsTabPages {
    @JvmStatic
    fun buildLazyColumn(st: State<UiState>, vm: SelrezoViewModel, showDelete: MutableState<Boolean>, scope: LazyListScope): Any =
            with(scope) {
                // The when is the value returned through with, so Kotlin requires every
                // SettingsTab constant to have a branch, and adding a tab fails to compile until
                // it is handled here.
                when (st.value.settingsTab) {
                    // Each page factory is called with its arguments, and the result is invoked
                    // with the item scope this.
                    SettingsTab.PROFILE -> item {
                        ProfileTabItem(vm, st)(this)
                    }
                    SettingsTab.BACKUP -> item {
                        BackupTabItem(vm, st)(this)
                    }
                    SettingsTab.SECURITY -> item {
                        // SECURITY is the only branch given showDelete, the flag that the delete
                        // dialog's buttons clear.
                        SecurityTabItem(vm, st, showDelete)(this)
                    }
                    SettingsTab.TOOLS -> item {
                        ToolsTabItem(st)(this)
                    }
                    SettingsTab.FOLDERS -> item {
                        FoldersTabItem(vm, st)(this)
                    }
                    SettingsTab.CHATS -> item {
                        ChatsTabItem(vm, st)(this)
                    }
                    SettingsTab.NOTIFY -> item {
                        NotifyTabItem(vm, st)(this)
                    }
                    SettingsTab.PRIVACY -> item {
                        PrivacyTabItem(vm, st)(this)
                    }
                    SettingsTab.DEVICES -> item {
                        DevicesTabItem(vm, st)(this)
                    }
                    SettingsTab.ENERGY -> item {
                        EnergyTabItem(vm, st)(this)
                    }
                    SettingsTab.LANGUAGE -> item {
                        LanguageTabItem(vm, st)(this)
                    }
                    SettingsTab.HELP -> item {
                        // HelpTabItem takes only the item scope, with no view model or state.
                        HelpTabItem(this)
                    }
                    SettingsTab.WALLPAPER -> item {
                        SettingsScreenWallpaperSection(vm, st)(this)
                    }
                    // TOS adds no item, so the list below the tabs stays empty while it is
                    // selected.
                    SettingsTab.TOS -> {}
                }
            }
}
