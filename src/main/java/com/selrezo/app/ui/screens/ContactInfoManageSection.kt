/*
 * Adds one lazy-list item holding the chat's management card to an info screen. Each row only
 * renders and forwards its click: some go to ContactManageRowActions with the view model or chat,
 * and clear and delete write a key into the shared confirm state instead of acting directly. The
 * rows shown depend on isDm, on peerId, on isContact and on the archived and blocked flags.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selrezo.app.data.model.Chat
import com.selrezo.app.ui.capsule.CapSectionLabel
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

// ── Раздел «Управление» ─────────────
internal fun androidx.compose.foundation.lazy.LazyListScope.contactInfoItemsActions(
    isDm: Boolean,
    chat: Chat,
    isContact: Boolean,
    viewModel: SelrezoViewModel,
    state: UiState,
    renameOpen: androidx.compose.runtime.MutableState<Boolean>,
    confirm: androidx.compose.runtime.MutableState<String?>, // "clear" | "delete" | "block"
    addContact: (String) -> Unit,
) {
    item {
        CapSectionLabel("Управление", Modifier.padding(start = 26.dp, top = 20.dp, bottom = 0.dp))
        InfoCard {
            Column {
                // Contact rows need a direct chat with a non-null peerId, so groups and peerless
                // chats skip the whole block.
                if (isDm && chat.peerId != null) {
                    if (isContact) {
                        InfoRow(Icons.Default.Edit, "Изменить имя", "Новое имя видите только вы", onClick = { ContactManageRowActions.onShow(renameOpen) })
                    }
                    // Exactly one of remove or add is shown, chosen by isContact. Adding goes
                    // through the caller's addContact callback.
                    if (isContact) InfoRow(Icons.Default.PersonRemove, "Удалить из контактов", onClick = { ContactManageRowActions.removeContactFor(viewModel, chat) })
                     else InfoRow(Icons.Default.PersonAdd, "Добавить в контакты", tint = SC.Violet, onClick = { ContactManageRowActions.addContactByPeer(addContact, chat) })
                }
                // The same archivedIds membership picks both icon and label, so they always agree.
                // For example, an archived chat shows the Unarchive icon with the return label.
                InfoRow(
                    if (chat.id in state.archivedIds) Icons.Default.Unarchive else Icons.Default.Archive,
                    if (chat.id in state.archivedIds) "Вернуть из архива" else "Архивировать чат",
                    onClick = { ContactManageRowActions.toggleArchiveChat(viewModel, chat) }
                )
                // Sets confirm to "clear", one of the three keys listed on the confirm parameter,
                // rather than clearing here.
                InfoRow(Icons.Default.CleaningServices, "Очистить чат", onClick = { confirm.value = "clear" })
                if (isDm && chat.peerId != null) {
                    // The label is the verb plus chat.name. The tint is green when already blocked
                    // and red otherwise.
                    InfoRow(Icons.Default.Block, (if (chat.isBlocked) "Разблокировать " else "Заблокировать ") + chat.name,
                        tint = if (chat.isBlocked) SC.Green else SC.Red,
                        onClick = { ContactManageRowActions.onBlockToggleClick(chat, viewModel, confirm) })
                }
                // Writes the same "delete" key for direct chats and groups. isDm changes only the
                // icon and label.
                InfoRow(
                    if (isDm) Icons.Default.Delete else Icons.AutoMirrored.Filled.ExitToApp,
                    if (isDm) "Удалить чат" else "Выйти из группы",
                    tint = SC.Red,
                    onClick = { confirm.value = "delete" }
                )
            }
        }
    }
}
