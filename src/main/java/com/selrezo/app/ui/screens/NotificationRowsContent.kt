/*
 * Builds the rows of the conversation card: a mute row and, for chats that are not channels, a
 * disappearing-messages row. Tapping the mute row calls NotificationRowActions.toggleChatMute,
 * while its trailing switch goes through MuteSwitchAction, so the row and the switch use different
 * entry points. The timer row's text comes from ttlLabel of st.disappearingTtl.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Timer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

internal class NotificationRowsContent(
    private val chat: Chat,
    private val vm: SelrezoViewModel,
    private val st: UiState,
    private val ttlDialog: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        Column {
            // The subtitle is null while the chat is not muted, so the row shows only its title.
            InfoRow(
                Icons.Default.Notifications, "Без звука",
                if (chat.isMuted) "Уведомления выключены" else null,
                onClick = { NotificationRowActions.toggleChatMute(vm, chat) },
                trailing = { MuteSwitchContent(chat, vm).Content() },
            )
            // Only CHANNEL chats skip the timer row; every other ChatType value shows it.
            if (chat.type != ChatType.CHANNEL) {
                InfoRow(
                    Icons.Default.Timer, "Исчезающие сообщения",
                    ttlLabel(st.disappearingTtl),
                    onClick = { NotificationRowActions.onClick(ttlDialog) },
                )
            }
        }
    }
}
