/*
 * Draws one row of a lazy chat list by index, choosing a message bubble or a call-event bubble
 * from the runtime type of the entry; entries of any other type draw nothing. Messages and call
 * events share one selection list of string keys, and call events are keyed by a "call_" prefix on
 * their id. Callbacks are built inside remember, keyed on their inputs, so a row reuses the same
 * action object across recompositions until an input changes.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.selrezo.app.data.api.CallHistoryDto
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.data.model.Message
import com.selrezo.app.viewmodel.SelrezoViewModel

class ChatItemContent(
    private val items: List<Any>,
    private val chat: Chat,
    private val vm: SelrezoViewModel,
    private val selected: MutableState<List<String>>,
    private val st: State<*>,
    private val addContactLk: (String) -> Unit,
    private val starred: State<Set<String>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or the lookup throws.
        val item = items[i]
        if (item is Message) {
            val msg = item
            // In a DM without an explicit sender the peer is the sender; own messages have none to add.
            val senderId = when {
                msg.fromMe -> null
                msg.senderId != null -> msg.senderId
                chat.type == ChatType.DM -> chat.peerId
                else -> null
            }
            MsgBubble(
                msg = msg,
                chatType = chat.type,
                lang = chatScreenState(st).lang,
                vm = vm,
                chatId = chat.id,
                isSelected = chatScreenSelected(selected).contains(msg.id),
                selectionMode = chatScreenSelected(selected).isNotEmpty(),
                deleteForEveryone = chatScreenSelected(selected).size == 1 && chatScreenSelected(selected)[0] == msg.id && chat.type != ChatType.AI,
                isStarred = chatScreenStarred(starred).contains(msg.id),
                replyTo = msg.replyToId?.let { rid -> chat.messages.find { it.id == rid } },
                chatName = chat.name,
                onSelect = remember(selected, item) { ToggleSelectionAction(item, selected) },
                onReact = remember(vm, chat, item, selected) { ReactionSelectAction(vm, chat, item, selected) },
                isContact = if (msg.fromMe || chat.type == ChatType.AI) true else {
                    val sid = senderId
                    // A null contact list counts as not a contact.
                    sid != null && chatScreenState(st).contacts?.any { it.id == sid } == true
                },
                onAddContact = if (senderId == null) null else remember(addContactLk, senderId) { AddContactAction(addContactLk, senderId) }
            )
        } else if (item is CallHistoryDto) {
            // The prefix keeps call keys apart from message ids in the shared selection list.
            val callKey = "call_" + item.id
            CallEventBubble(
                event = item,
                isSelected = chatScreenSelected(selected).contains(callKey),
                selectionMode = chatScreenSelected(selected).isNotEmpty(),
                onSelect = remember(selected, callKey) { ToggleKeyAction(callKey, selected) },
                onClick = remember(vm, chat, item) { StartCallAction(vm, chat, item) }
            )
        }
    }
}
