package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import com.selrezo.app.viewmodel.SelrezoViewModel

/** The app's root: onboarding while signed out, else the signed-in screens, with the overlays on top. */
@Composable
fun Navigation(vm: SelrezoViewModel) {
    val st by vm.state.collectAsState()
    if (!st.authed) {
        Onboarding(vm, st)
        return
    }
    QrDialogs(vm)
    val assistant by vm.assistantScreen.collectAsState()
    Box(Modifier.fillMaxSize()) {
        when {
            // A wide screen shows settings as tabs; a phone gets the capsule home and its section pages.
            st.settingsOpen -> if (LocalConfiguration.current.screenWidthDp >= 600) SettingsScreenTabs(vm) else SettingsScreen(vm)
            st.newChatOpen -> NewChatScreen(vm, st)
            st.contactInfoOpen && st.activeChat != null -> ContactInfoScreen(vm, st)
            st.showFavorites -> FavoritesScreen(vm)
            st.activeChat != null -> ChatScreen(vm)
            assistant != 0 -> AssistantScreen(vm, st, assistant)
            else -> ChatListScreen(vm)
        }
        GlobalCallLayer(vm)
        if (st.groupCall != null) GroupCallOverlay(vm)
    }
}

/** Restart slot of ComposableSlotRenderer. */
@Composable fun recomposeNavigation(vm: SelrezoViewModel, index: Int): Any = Navigation(vm)
