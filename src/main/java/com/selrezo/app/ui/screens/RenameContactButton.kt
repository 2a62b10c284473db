/*
 * Confirm button for renaming the chat's peer contact. It is enabled only while nm holds non-blank
 * text, and it closes the rename dialog after saving.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.selrezo.app.data.model.Chat
import com.selrezo.app.viewmodel.SelrezoViewModel

@Composable
internal fun RenameContactButton(
    vm: SelrezoViewModel,
    chat: Chat,
    nm: MutableState<String>,
    renameOpen: MutableState<Boolean>,
) {
    TextButton(
        enabled = nm.value.isNotBlank(),
        onClick = remember(vm, chat) {
            {
                // Reads nm at click time, so the remembered lambda still sends the latest typed
                // text.
                vm.renameContact(chat.peerId, nm.value)
                renameOpen.value = false
            }
        },
        content = { RenameConfirmLabel() },
    )
}
