/*
 * Renders a group chat's member list in Compose: an optional "add members" row, a member dialog,
 * and one row per member showing avatar, name, contact subtitle, role tag and a dropdown menu.
 * Content reads the current user's role from chat.memberRoles once. It then relies on the
 * companion functions both to order the rows and to decide what each row allows. Taps go through
 * MemberCardActions and MemberMenuActions, which receive the MutableState holders (addMembers,
 * menuState, selectedState) so they can open or close UI. Role changes, removals and leaving are
 * sent to the view model.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.ui.capsule.Cap
import com.selrezo.app.ui.components.SelrezoAvatar
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState
import kotlin.collections.sortedWith
import kotlin.comparisons.compareBy

/** Контент списка участников группы. */
internal class ContactInfoMembersContent(
    private val model: SelrezoViewModel,
    private val chat: Chat,
    private val addMembers: MutableState<Boolean>,
    private val state: UiState,
) {
    @Composable
    fun Content() {
        // The current user's id is the key for every role lookup below and is compared against
        // each member uid.
        val myId = model.myUserId()
        val iOwner = chat.memberRoles[myId] == "owner"
        // A user missing from memberRoles is treated as a plain "member", so iOwner is false for
        // them.
        val myRole = chat.memberRoles[myId] ?: "member"
        // Может ли текущий пользователь добавлять участников.
        var canAddMembers = false
        // Owners and admins may always add people; anyone else may only when the chat's
        // permMembers setting is "all".
        if (myRole == "owner" || myRole == "admin" || chat.permMembers == "all") {
            canAddMembers = true
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Holds the (uid, previous role) pair of the member whose dialog is open; null means
            // no dialog is shown.
            val selectedState = remember { mutableStateOf<Pair<String, String>?>(null) }
            val selected by selectedState
            if (canAddMembers) {
                InfoRow(Icons.Default.PersonAdd, "Добавить участников", null, tint = Cap.Gold) { MemberCardActions.onShow(addMembers) }
            }
            // The pair is destructured so the confirm button gets the uid and the text gets the
            // old role.
            selected?.let { (uid, oldRole) ->
                AlertDialog(
                    onDismissRequest = { MemberDialogDismissAction.onDismiss(selectedState) },
                    confirmButton = {
                        MemberDialogConfirm(model, chat, uid, selectedState)
                    },
                    dismissButton = {
                        MemberDialogDismiss(onCloseDialog = { MemberDialogDismissAction.onDismiss(selectedState) })
                    },
                    title = { SelrezoDialogTitle("Участник") },
                    text = {
                        MemberDialogText(oldRole, chat)
                    },
                )
            }
            // Sorting uses compareMemberRank first, so the owner comes first, then admins, then
            // the current user, then everyone else. Ties within a rank are broken by
            // MemberCardActions.lowerCaseValueKey of the entry.
            val memberNames = chat.memberNames.entries.sortedWith(
                compareBy(
                    { compareMemberRank(chat, myId, it.key) },
                    { MemberCardActions.lowerCaseValueKey(it) },
                ),
            )
            for ((uid, name) in memberNames) {
                // The member's contact entry, if the server contact list has one. When it is null
                // there is no online status, avatar or subtitle, and no direct-chat fallback on
                // tap.
                val che: ServerContactDto? = state.contacts.firstOrNull { it.id == uid }
                val isMe = uid == myId
                val role = chat.memberRoles[uid]
                // Keyed on uid, so each member row keeps its own menu flag even if the sorted
                // order shifts between recompositions.
                val menuState = remember(uid) { mutableStateOf(false) }
                var menu by menuState
                // A member with no recorded role becomes "", which canManageMember treats like a
                // plain member.
                val targetRole = role ?: ""
                // Владелец может управлять любым участником, кроме другого владельца.
                val canMod = (iOwner && role != "owner") ||
                    canManageMember(myId, uid, chat, targetRole, myRole)
                // The user's own row is never clickable. Other rows are clickable only when there
                // is something to do: a management menu or a known contact to message.
                val click = !isMe && (che != null || canMod)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(enabled = click) {
                            // Management wins over messaging. For example, an admin tapping a
                            // regular member who is also a contact gets the menu, not a direct
                            // chat.
                            when {
                                canMod -> MemberCardActions.onShow(menuState)
                                che != null -> MemberMenuActions.openDirectChat(model, che, menuState)
                            }
                        }
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The avatar falls back to "?" for a blank name, while the visible label below
                    // falls back to "Участник".
                    val displayName = name.ifBlank { "?" }
                    SelrezoAvatar(
                        displayName, ChatType.DM, online = che?.status == "online", size = 42.dp,
                        avatarUrl = if (isMe) state.myProfile.avatar else che?.avatar
                    )
                    Spacer(Modifier.width(14.dp))
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(name.ifBlank { "Участник" }, modifier = Modifier.weight(1f), fontSize = 15.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                            if (isMe) {
                                Text("  вы", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                            }
                        }
                        if (!isMe && che != null) {
                            Text(
                                che.subtitle(),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 12.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    }
                    // Only owners and admins get a tag; plain members show nothing here.
                    when (role) {
                        "owner" -> RoleTag("владелец", Cap.Gold)
                        "admin" -> RoleTag("администратор", SC.Teal)
                    }
                    // The menu is placed inside the row and is driven by that row's own menuState.
                    DropdownMenu(expanded = menu, onDismissRequest = { MemberCardActions.onDismiss(menuState) }) {
                        // On the user's own row the only action is leaving, which goes through
                        // leaveOrDelete with the chat id.
                        if (isMe) {
                            DropdownMenuItem(
                                text = { Text("Покинуть группу") },
                                onClick = {
                                    menu = false
                                    model.leaveOrDelete(chat.id)
                                },
                            )
                        } else {
                            // The same permission check is applied again, without the iOwner
                            // shortcut used for the click, to decide whether any management items
                            // appear.
                            if (canManageMember(myId, uid, chat, role ?: "", myRole)) {
                                if (role == "admin") {
                                    // An owner demotes an admin by setting their role back to
                                    // "member" in this chat.
                                    if (iOwner) {
                                        DropdownMenuItem(
                                            text = { Text("Снять должность") },
                                            onClick = {
                                                menu = false
                                                model.setMemberRole(uid, "member", chat.id)
                                            },
                                        )
                                    } else {
                                        DropdownMenuItem(
                                            text = { Text("Исключить") },
                                            onClick = { MemberMenuActions.removeMember(model, chat, uid, menuState) },
                                        )
                                    }
                                } else {
                                    // Non-admin targets can be promoted to admin or removed from
                                    // the chat.
                                    DropdownMenuItem(
                                        text = { Text("Назначить админом") },
                                        onClick = { MemberMenuActions.makeAdmin(model, chat, uid, menuState) },
                                    )
                                    DropdownMenuItem(
                                        text = { Text("Исключить") },
                                        onClick = { MemberMenuActions.removeMember(model, chat, uid, menuState) },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * No one can manage themselves or an owner. The owner can manage everyone else. Admins,
         * and all members when permMembers is "all", can manage only targets who are not admins.
         * Example: when myRole is "admin", a target with role "member" gives true and a target
         * with role "admin" gives false.
         */
        internal fun canManageMember(myId: String, uid: String, chat: Chat, role: String, myRole: String): Boolean =
            uid != myId && role != "owner" &&
                (myRole == "owner" || (role != "admin" && (myRole == "admin" || chat.permMembers == "all")))

        /**
         * Rank values feed the ascending sort: owner 0, admin 1, the current user 2 when they hold
         * neither role, and every other member 3.
         */
        internal fun compareMemberRank(chat: Chat, myId: String, uid: String): Int = when (chat.memberRoles[uid]) {
            "owner" -> 0
            "admin" -> 1
            else -> if (uid == myId) 2 else 3
        }
    }
}
