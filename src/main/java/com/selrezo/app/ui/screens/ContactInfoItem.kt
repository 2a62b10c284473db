/*
 * Renders a group's permission settings as rows in a lazy list, each showing the current value
 * read from the chat and a switch. Changes are not applied here: both the switch and a tap on the
 * row pass the view model and chat to separate action objects.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.Poll
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import com.selrezo.app.data.model.Chat
import com.selrezo.app.viewmodel.SelrezoViewModel

/**
 * Group permission settings card.
 * Only the owner sees the member-management toggle; the polls toggle is shown to everyone.
 */
@Composable
internal fun LazyItemScope.ContactInfoItem(
    myRole: String,
    chat: Chat,
    vm: com.selrezo.app.viewmodel.SelrezoViewModel,
) {
    InfoCard {
        Column {
            // The role is compared as an exact string, so any other value, including an
            // administrator role, hides this row.
            if (myRole == "owner") {
                // The switch is on when permMembers is exactly "all"; any other value shows the
                // owner-and-administrators subtitle.
                InfoRow(
                    Icons.Default.GroupAdd,
                    "Добавлять и исключать могут все",
                    if (chat.permMembers == "all") "Сейчас: любой участник" else "Сейчас: только владелец и администраторы",
                    trailing = { Switch(checked = chat.permMembers == "all", onCheckedChange = { MembersPermSwitchAction.onCheckedChange(vm, chat, it) }) },
                    onClick = { GroupPermRowActions.toggleMembersPerm(vm, chat) },
                )
            }
            // The polarity differs from the members row: here the switch is on when the setting is
            // restricted ("admins"), and any other value, including null, reads as open to any
            // member.
            InfoRow(
                Icons.Default.Poll,
                "Опросы и напоминания — только администраторы",
                if (chat.permPolls == "admins") "Сейчас: только владелец и администраторы" else "Сейчас: любой участник",
                trailing = { Switch(checked = chat.permPolls == "admins", onCheckedChange = { PollsPermSwitchAction.onCheckedChange(vm, chat, it) }) },
                onClick = { GroupPermRowActions.togglePollsPerm(vm, chat) },
            )
        }
    }
}
