/*
 * Shows a switch for whether a chat is muted. Toggling it passes the new value, the chat and the
 * view model to MuteSwitchAction.onCheckedChange; nothing changes state here.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable

import com.selrezo.app.data.model.Chat
import com.selrezo.app.ui.capsule.Cap
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class MuteSwitchContent(
    private val chat: Chat,
    private val vm: SelrezoViewModel,
) {
    @Composable
    fun Content() {
        // The checked value is read from chat.isMuted, so the switch only changes once a Chat with
        // a new value is passed in. The gold colours apply only in the checked state.
        Switch(
            checked = chat.isMuted,
            onCheckedChange = { on -> MuteSwitchAction.onCheckedChange(vm, chat, on) },
            colors = SwitchDefaults.colors(checkedThumbColor = Cap.GoldInk, checkedTrackColor = Cap.Gold),
        )
    }
}
