/*
 * Confirms the pending chat action held in confirm by running the matching view-model call and
 * then resetting confirm to null. The label comes from ConfirmButtonLabel, which gets the same
 * action string.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.selrezo.app.data.model.Chat
import com.selrezo.app.viewmodel.SelrezoViewModel

@Composable
internal fun ConfirmChatButton(
    what: String,
    vm: SelrezoViewModel,
    chat: Chat,
    confirm: MutableState<String?>,
    isDm: Boolean,
) {
    TextButton(
        onClick = remember(what, vm, chat) {
            {
                // As in the label, any unmatched action falls through to leaveOrDelete.
                when (what) {
                    "clear" -> vm.clearChat(chat.id)
                    "block" -> vm.toggleBlockChat(chat)
                    else -> vm.leaveOrDelete(chat.id)
                }
                confirm.value = null
            }
        },
        content = { ConfirmButtonLabel(what, isDm) },
    )
}
