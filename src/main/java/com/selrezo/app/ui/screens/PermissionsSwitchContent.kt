/*
 * Shows a switch that is on only when chat.permMembers is exactly "all". Toggling it sends the
 * chat id and the new value to vm.setGroupPerms.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable

import com.selrezo.app.data.model.Chat
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class PermissionsSwitchContent(
    private val chat: Chat,
    private val vm: SelrezoViewModel,
) {
    @Composable
    fun Content() {
        Switch(
            checked = chat.permMembers == "all",
            onCheckedChange = { on -> vm.setGroupPerms(chat.id, on) },
        )
    }
}
