/*
 * Draws the new-chat screen from state that the caller owns and passes in. Every tap here writes
 * to mode, selected, groupName or query, and the next recomposition shows the new view. The mode
 * value chooses the layout. The group-name step gets a plain column, while picking, choosing group
 * members and adding contacts share one lazy list whose sections switch on or off. The helper
 * objects below hold the list keys, the picked-people banner and row, and the click actions that
 * change mode or open the assistant's chat. Picks are matched by contact id throughout, so a
 * person shown in two lists can be toggled from either.
 */
package com.selrezo.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.ui.components.SelrezoAvatar
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/**
 * Контент экрана «Новый чат»: ввод названия группы либо список контактов
 * с плитками-действиями, поиском и приглашением.
 */
internal class NewChatContent(
    private val st: UiState,
    private val vm: SelrezoViewModel,
    private val onDone: () -> Unit,
    private val contacts: List<ServerContactDto>,
    private val others: List<ServerContactDto>,
    private val ctx: Context,
    private val mode: MutableState<NewChatMode>,
    private val selected: SnapshotStateList<ServerContactDto>,
    private val groupName: MutableState<String>,
    private val searching: MutableState<Boolean>,
    private val query: MutableState<String>,
) {
    /**
     * pad is the outer inner-padding, applied before the screen's own padding. The mode is read on
     * each composition, so the mode writes made by the tiles below change which branch runs next
     * time.
     */
    @Composable operator fun invoke(pad: PaddingValues) {
        // ── Шаг 2 режима группы — ввод имени группы ─────────────────────────────────
        if (mode.value == NewChatMode.GROUP_NAME) {
            Column(
                modifier = Modifier.fillMaxSize().padding(pad).padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier.size(56.dp).clip(CircleShape)
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                        contentAlignment = Alignment.Center,
                    ) { Icon(Icons.Default.Groups, null, tint = MaterialTheme.colorScheme.onSurfaceVariant) }
                    Spacer(Modifier.width(14.dp))
                    // An edit that would make the name longer than 60 characters is dropped whole,
                    // not trimmed. Pasting text that would bring a 55-character name to 61 leaves
                    // the 55 characters in place.
                    OutlinedTextField(
                        value = groupName.value,
                        onValueChange = { if (it.length <= 60) groupName.value = it },
                        label = { Text("Название группы") },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                }
                Spacer(Modifier.height(20.dp))
                // Counts the entries in selected. The toggles below never add an id that is
                // already present, so this equals the number of distinct people picked.
                Text(
                    "Участники: ${selected.size}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                )
                Spacer(Modifier.height(10.dp))
                // Hands the picked list and the value 1 to ListScopeDelegate, which is invoked
                // with this LazyRow's scope.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) { ListScopeDelegate(selected, 1).invoke(this) }
            }
            // Returning here keeps the contact list, tiles and invite row from also being drawn
            // under the name step.
            return
        }

        // ── Шаг 1 / обычный режим — список контактов ──────────────────────────────────
        LazyColumn(modifier = Modifier.fillMaxSize().padding(pad)) {
            // Счётчик выбора в режиме создания группы
            if (mode.value == NewChatMode.GROUP_MEMBERS && selected.isNotEmpty()) ListScopeDelegate(selected, 0).invoke(this)

            // Плитки-действия (только в обычном режиме, не в режиме поиска)
            if (mode.value == NewChatMode.PICK && !searching.value) {
                // Both quick tiles and the assistant tile appear only in PICK mode while searching
                // is false.
                item {
                    QuickTile(Icons.Default.Groups, "Создать группу", "Выбрать участников") {
                        // Switching to GROUP_MEMBERS hides these tiles. On the next recomposition
                        // it also turns every person row into a pick toggle instead of a chat
                        // opener.
                        NewGroupModeAction.onClick(mode)
                    }
                }
                item {
                    QuickTile(Icons.Default.PersonAdd, "Добавить контакт", "Поиск @username") {
                        AddContactModeAction.onClick(mode)
                    }
                }
                // Opens the assistant's chat, then calls onDone.
                st.chats.firstOrNull { it.type == ChatType.AI }?.let { ai -> item { AiAssistantTile(ai.name) {
                    // The tile is added only when an AI-type chat exists, and its label comes from
                    // the first such chat. The action looks that chat up again in st at click time
                    // rather than using the captured one.
                    OpenAiChatAction.openAiChat(st, onDone, vm)
                } } }
            }

            // Поиск контактов в режиме ADD_CONTACT
            if (mode.value == NewChatMode.ADD_CONTACT) {
                item {
                    // Every keystroke is stored unfiltered. The rows below come from
                    // st.contactSearchResults, which this code only reads and never fills.
                    OutlinedTextField(
                        value = query.value,
                        onValueChange = { q ->
                            NewChatListItems.onQueryChange(query, q)
                        },
                        modifier = Modifier.fillMaxWidth().padding(16.dp, 8.dp),
                        label = { Text("Имя или @username") },
                        leadingIcon = { Icon(Icons.Default.Search, null) },
                        singleLine = true,
                    )
                }
                // The "add_" key keeps these rows distinct from other keyed rows. Tapping calls
                // vm.addContactDirect with the id and leaves mode unchanged.
                items(st.contactSearchResults, key = { NewChatListItems.addContactKey(it) }) { c ->
                    PersonRow(
                        c,
                        onClick = {
                            vm.addContactDirect(c.id)
                        },
                    )
                    // The divider starts 68dp in and stops 16dp short of the edge, the same insets
                    // used under every person row in this list.
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant,
                        modifier = Modifier.padding(start = 68.dp, end = 16.dp))
                }
                // Leaving the list builder here means ADD_CONTACT shows only the search field and
                // its results, with no contacts section, invite row or bottom spacer.
                return@LazyColumn
            }

            // ── СПИСОК КОНТАКТОВ ──────────────────────────────────────────────────────
            if (contacts.isNotEmpty()) {
                item {
                    Text(
                        "МОИ КОНТАКТЫ",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        letterSpacing = 1.5.sp,
                        modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 8.dp),
                    )
                }
                // Contacts are keyed by bare id, while found users get an "o_" prefix. The same
                // person can then appear in both sections without a duplicate key, which
                // LazyColumn rejects with an exception.
                items(contacts, key = { NewChatListItems.contactKey(it) }) { c ->
                    val isSel  = selected.any { it.id == c.id }
                    // isGroup decides both whether a pick state is passed and what a tap does.
                    val isGroup = mode.value == NewChatMode.GROUP_MEMBERS
                    // checked is null outside GROUP_MEMBERS and true or false inside it. In group
                    // mode, a tap removes every entry with this id if it is picked, or appends c
                    // otherwise, so ids stay unique. In other modes it asks the view model for a
                    // one-to-one chat by id and name.
                    PersonRow(
                        c,
                        checked = isSel.takeIf { isGroup },
                        onClick = {
                            if (isGroup) {
                                // Переключить выбор
                                if (isSel) selected.removeAll { it.id == c.id }
                                else selected.add(c)
                            } else {
                                // Открыть / создать 1-на-1 чат
                                vm.openDmWith(c.id, c.name)
                            }
                        },
                    )
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.outlineVariant,
                        modifier = Modifier.padding(start = 68.dp, end = 16.dp),
                    )
                }
            } else if (query.value.isBlank()) {
                // The empty hint appears only when there are no contacts and the query is blank or
                // whitespace. A typed query suppresses it so the search sections below can show
                // instead.
                item {
                    Column(
                        Modifier.fillMaxWidth().padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text("Контактов пока нет", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Нажмите «Добавить контакт» чтобы найти пользователей по @username",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp,
                            letterSpacing = 0.1.sp,
                        )
                    }
                }
            }

            // Результаты поиска (если запрос длиной >= 2 символов)
            if (query.value.trim().length >= 2 && others.isNotEmpty()) {
                // Found users show once the trimmed query has at least two characters and others
                // is non-empty. For example, " a " trims to "a" and shows nothing.
                item {
                    Text(
                        "НАЙДЕНЫ ПОЛЬЗОВАТЕЛИ",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        letterSpacing = 1.5.sp,
                        modifier = Modifier.padding(start = 20.dp, top = 12.dp, bottom = 8.dp),
                    )
                }
                // Uses the same id-based toggle as contacts. Someone picked here is therefore
                // shown as picked in the contacts section too.
                items(others, key = { NewChatListItems.otherContactKey(it) }) { c ->
                    val isSel  = selected.any { it.id == c.id }
                    val isGroup = mode.value == NewChatMode.GROUP_MEMBERS
                    PersonRow(c, checked = isSel.takeIf { isGroup },
                        onClick = {
                            if (isGroup) {
                                if (isSel) selected.removeAll { it.id == c.id } else selected.add(c)
                            } else {
                                vm.openDmWith(c.id, c.name)
                            }
                        })
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant,
                        modifier = Modifier.padding(start = 68.dp, end = 16.dp))
                }
            } else if (query.value.trim().length >= 2 && contacts.isEmpty() && st.contactSearchLoading) {
                // The searching hint needs all of these: a trimmed query of two or more
                // characters, no found users, no contacts, and st.contactSearchLoading set. If any
                // contact is present, it stays hidden even while loading.
                item { Text("Ищу «${query.value}»…",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp, modifier = Modifier.padding(16.dp)) }
            }

            // Пригласить
            if (mode.value == NewChatMode.PICK && !searching.value) {
                item { Spacer(Modifier.height(8.dp)) }
                // Follows the same PICK-and-not-searching rule as the quick tiles.
                item {
                    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .clickable {
                            // Builds a plain-text share intent carrying INVITE_TEXT and wraps it
                            // in the system chooser. The user therefore picks the target app on
                            // every share.
                            val send = Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                putExtra(Intent.EXTRA_TEXT, INVITE_TEXT)
                            }
                            ctx.startActivity(Intent.createChooser(send, "Поделиться Selrezo"))
                        }
                        .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Text("🔗", fontSize = 20.sp)
                        Spacer(Modifier.width(10.dp))
                        Text("Поделиться приложением",
                            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                        // The weighted spacer pushes the chevron to the row's end.
                        Spacer(Modifier.weight(1f))
                        Icon(Icons.Default.ChevronRight, null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.size(16.dp))
                    }
                }
            }
            // Bottom spacing is added in every mode that reaches here, that is, all modes except
            // ADD_CONTACT.
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}

/** The new-chat list's banner of the people picked for a group (Java ListScopeDelegate 0); the list's query field and item keys (QueryChangeHandler 2, ScreenItemSelector 2-5). */
object NewChatListItems {
    /**
     * Stores the new text as is; the Any result is the Unit of the assignment.
     */
    @JvmStatic fun onQueryChange(query: MutableState<String>, text: String): Any = run { query.value = text }
    /** Keys: a contact is keyed by its id, a found user by "o_" and a search result to add by "add_" before it, so one person in two lists keeps distinct keys. */
    @JvmStatic fun contactKey(c: ServerContactDto): Any = c.id
    @JvmStatic fun otherContactKey(c: ServerContactDto): Any = "o_${c.id}"
    @JvmStatic fun addContactKey(c: ServerContactDto): Any = "add_${c.id}"
    /** A row of the add-contact step's results, picked to open a chat, by its id. */
    @JvmStatic fun selectedContactKey(c: ServerContactDto): Any = c.id
    /**
     * Adds one list item reading "Выбрано N: " followed by each picked name up to its first space,
     * joined with commas. With "Анна Петрова" and "Иван" picked it reads "Выбрано 2: Анна, Иван".
     * A name that starts with a space contributes an empty part. The text wraps to at most two
     * lines.
     */
    @JvmStatic fun buildSelectedRow(selected: SnapshotStateList<ServerContactDto>, scope: LazyListScope): Any = with(scope) {
        item {
            Row(
                Modifier.fillMaxWidth().padding(16.dp, 8.dp).clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.primaryContainer)
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Показываем имена выбранных контактов
                Text(
                    "Выбрано ${selected.size}: " +
                    selected.joinToString(", ") { it.name.split(" ").first() },
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontSize = 13.sp,
                    modifier = Modifier.weight(1f),
                    maxLines = 2,
                )
            }
        }
    }
}

/** The group-name step's row of picked people (Java ListScopeDelegate 1). */
object NewChatSelectedRow {
    /**
     * Keys each row by id. The toggles never add an id twice, so these keys stay unique.
     */
    @JvmStatic fun contactIdKey(c: ServerContactDto): Any = c.id
    /**
     * Each picked person becomes a 48dp avatar over the first word of their name. Tapping removes
     * every entry with that id, which also lowers the participant count shown above the row.
     */
    @JvmStatic fun populateSelectedRow(selected: SnapshotStateList<ServerContactDto>, scope: LazyListScope): Any = with(scope) {
        items(selected, key = { NewChatSelectedRow.contactIdKey(it) }) { c ->
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.clickable {
                    selected.removeAll { x -> x.id == c.id }
                },
            ) {
                SelrezoAvatar(c.name, ChatType.DM, size = 48.dp, avatarUrl = c.avatar)
                Spacer(Modifier.height(5.dp))
                Text(
                    c.name.split(" ").first(),
                    fontSize = 10.sp,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                )
            }
        }
    }
}

/** The tiles «Создать группу» and «Добавить контакт» switch the step (MutableStateAction 18, 19). */
object NewGroupModeAction {
    /**
     * Makes the list show pick toggles and, once someone is picked, the selection banner; the
     * tiles and invite row are hidden.
     */
    @JvmStatic fun onClick(mode: MutableState<NewChatMode>): Any = run { mode.value = NewChatMode.GROUP_MEMBERS }
}
object AddContactModeAction {
    /**
     * Shows the search field and its results in place of the contacts.
     */
    @JvmStatic fun onClick(mode: MutableState<NewChatMode>): Any = run { mode.value = NewChatMode.ADD_CONTACT }
}

/** The assistant's tile opens its chat, then the screen closes through [onDone] (ClickActionCallback 2). */
object OpenAiChatAction {
    /**
     * Looks for the first AI-type chat in st when tapped. If there is none, nothing happens and
     * onDone is not called, so the screen stays open. Otherwise the chat is opened before onDone
     * runs.
     */
    @JvmStatic fun openAiChat(st: UiState, onDone: () -> Unit, vm: SelrezoViewModel): Any =
        run { st.chats.firstOrNull { it.type == ChatType.AI }?.let { vm.openChat(it); onDone() }; Unit }
}
