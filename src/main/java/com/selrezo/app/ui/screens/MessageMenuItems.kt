/*
 * Builds the items of a message's long-press dropdown menu as a composable lambda that is invoked
 * inside a ColumnScope. Which items appear depends on three facts: whether the content is text,
 * whether the message is the user's own (mine), and whether its status is SENDING. Each click is
 * handed to MsgMenuActions together with the menuOpen and editText states. Those states are owned
 * by the caller, so the menu itself keeps no state.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager

import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageContent
import com.selrezo.app.data.model.MessageStatus
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class MessageMenuItems(
    private val msg: Message,
    private val clipboard: ClipboardManager,
    private val mine: Boolean,
    private val vm: SelrezoViewModel,
    private val chatId: String,
    private val menuOpen: MutableState<Boolean>,
    private val editText: MutableState<String?>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        val content = msg.content
        // Only MessageContent.Text yields a body. Any other content kind leaves copyableText null,
        // which hides both the copy and edit items. For example, the user's own sent non-text
        // message shows only the delete item.
        val text = if (content is MessageContent.Text) content else null
        val copyableText = text?.body

        if (copyableText != null) {
            DropdownMenuItem(
                text = { Text("Копировать") },
                onClick = { MsgMenuActions.onCopyText(clipboard, copyableText, menuOpen) },
                leadingIcon = { Icon(Icons.Default.ContentCopy, null) }
            )
        }

        // Editing needs all three conditions. For example, the user's own text message that is
        // still SENDING shows only the copy item.
        if (mine && copyableText != null && msg.status != MessageStatus.SENDING) {
            DropdownMenuItem(
                text = { Text("Редактировать") },
                onClick = { MsgMenuActions.onEditText(copyableText, editText, menuOpen) },
                leadingIcon = { Icon(Icons.Default.Edit, null) }
            )
        }

        // Unlike copy and edit, this item does not depend on the content type. It only requires
        // that the message is the user's own and that it has left the SENDING state.
        if (mine && msg.status != MessageStatus.SENDING) {
            DropdownMenuItem(
                text = {
                    Text(
                        "Удалить у всех",
                        color = SC.Pink
                    )
                },
                onClick = { MsgMenuActions.onDeleteForEveryone(vm, chatId, msg, menuOpen) },
                leadingIcon = {
                    Icon(
                        Icons.Default.DeleteForever,
                        null,
                        tint = SC.Pink
                    )
                }
            )
        }
    }
}
