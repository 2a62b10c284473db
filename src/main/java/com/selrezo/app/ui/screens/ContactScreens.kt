/*
 * Builds, in Compose, the profile screen of the active chat and the screen for picking a contact,
 * starting a group or adding members, along with the row, tile and label widgets they share.
 * ContactInfoScreen reads the active chat from UiState and derives its media, link count, common
 * groups and status line. It keeps each dialog's open flag as a remembered MutableState and passes
 * the raw state objects to ContactInfoBody and to the small action objects below, which open and
 * close the dialogs by writing those states or forward taps to SelrezoViewModel. NewChatScreen
 * moves through NewChatMode steps, with a layered back handler and a debounced server search. Pure
 * text helpers at the end build Russian plural forms, last-seen, TTL and grouped-count labels.
 */
package com.selrezo.app.ui.screens

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import com.selrezo.app.data.api.PeerProfileDto
import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.data.model.CallKind
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageContent
import com.selrezo.app.ui.capsule.AuroraBackdrop
import com.selrezo.app.ui.capsule.Cap
import com.selrezo.app.ui.capsule.CapSectionLabel
import com.selrezo.app.ui.capsule.capMuted
import com.selrezo.app.ui.capsule.capText
import com.selrezo.app.ui.capsule.glass
import com.selrezo.app.ui.capsule.pressable
import com.selrezo.app.ui.components.SelrezoAvatar
import com.selrezo.app.ui.components.decodeAvatar
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState
import com.selrezo.app.viewmodel.addGroupMembers
import kotlinx.coroutines.delay

/**
 * Plain invite message text, including the app link; internal, so any file in this module can read
 * it.
 */
internal const val INVITE_TEXT =
    "Давай общаться в Selrezo — быстрый мессенджер со звонками и ИИ-ассистентом: https://messenger.example"

/**
 * Экран деталей чата/контакта.
 */
@Composable
fun ContactInfoScreen(vm: SelrezoViewModel, st: UiState) {
    // Without an active chat the function returns before remembering any state, so no profile,
    // dialog or sub-screen is drawn.
    val chat = st.activeChat ?: return
    // May be null; the avatar and phone below fall back to the chat's own fields or are hidden.
    val profile = st.peerProfile
    val isDM = chat.type == ChatType.DM
    val isGroup = chat.type == ChatType.GROUP

    // Each flag is held twice: the MutableState object is handed to ContactInfoBody and the action
    // objects so they can write it, and the delegated var reads it here. A non-null value is the
    // pending action key ("clear", "block" or any other value, which means delete or leave) and
    // shows the confirm dialog.
    val confirmState = remember { mutableStateOf<String?>(null) }
    var confirm by confirmState
    // True while the disappearing-messages dialog is shown.
    val ttlDialog = remember { mutableStateOf(false) }
    var showDisappearing by ttlDialog
    // True while the whole profile is replaced by NewChatScreen in add-members mode.
    val addMembers = remember { mutableStateOf(false) }
    var showNewChat by addMembers
    // True while the full-screen avatar viewer is open.
    val photoOpen = remember { mutableStateOf(false) }
    var showAvatar by photoOpen
    /** Открытая вкладка общих вложений (-1 — не открыта). */
    val sharedTab = remember { mutableStateOf(-1) }
    // Rename-dialog flag; the dialog is only drawn when the chat also has a peerId.
    val renameOpen = remember { mutableStateOf(false) }
    var showRename by renameOpen
    // Called before any early return, so the permission launcher and its held address stay in
    // composition while a sub-screen replaces the profile.
    val addContactDirect = rememberAddContact(vm)
    // Uri of the opened attachment and whether it is a video; non-null shows MediaViewerDialog.
    val thumbView = remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var viewedImage by thumbView
    // «Назад» закрывает профиль, только пока не открыт ни один подэкран.
    val onMosaic = !showNewChat && !showAvatar && sharedTab.value < 0
    // While add-members, the avatar viewer or a shared tab is open this handler is disabled, so
    // the press reaches the sub-screen's own handler, such as NewChatScreen's, instead of closing
    // the profile.
    BackHandler(enabled = onMosaic) { vm.closeContactInfo() }

    // The shared-attachments screen replaces the whole profile. Returning here stops the profile
    // and its dialogs from composing underneath it. Tab 0 holds media, 1 links and 2 files.
    sharedTab.value.takeIf { it >= 0 }?.let { section ->
        SharedInChatScreen(chat, section, { sharedTab.value = -1 })
        return
    }

    // Полноэкранный показ медиа.
    viewedImage?.let { (uri, video) -> MediaViewerDialog(uri, video) { SharedMediaCardActions.onDismiss(thumbView) } }

    // Gets the chat, so NewChatScreen starts in GROUP_MEMBERS and hides current members; its
    // onBack only clears this flag, returning to the profile rather than calling
    // vm.closeNewChat().
    if (showNewChat) {
        NewChatScreen(vm, st, chat, onBack = { showNewChat = false })
        return
    }

    // False for any chat without a peerId, such as a group, and for a peer not listed in the
    // server contacts.
    val isContact = chat.peerId != null && st.contacts.any { it.id == chat.peerId }
    // Images, videos and files all count as media; links are counted separately from text bodies.
    val media = chat.messages.filter {
        it.content is MessageContent.Image || it.content is MessageContent.Video || it.content is MessageContent.File
    }
    // Adds up how many links linksIn finds in each text message; every other message adds 0.
    // Example: texts holding 2 links and 1 link plus one photo give 3.
    val linkCount = chat.messages.sumOf { (it.content as? MessageContent.Text)?.let { t -> linksIn(t.body).size } ?: 0 }
    // Общие группы с собеседником — только для личного чата.
    val commonGroups = if (isDM && chat.peerId != null) {
        // Any group in the state whose member list holds the peer's id counts, including the
        // current user's archived ones if st.chats lists them.
        st.chats.filter { it.type == ChatType.GROUP && it.members.contains(chat.peerId) }
    } else {
        emptyList()
    }

    // Branches are checked in order, so a blocked DM reads «заблокирован» even when online.
    // Example: a group of 3 members gives «Группа · 3 участника»; a DM with no lastSeen gives an
    // empty string, which the header then hides.
    val subtitle = when {
        isGroup -> "Группа · ${chat.members.size} ${plural(chat.members.size, "участник", "участника", "участников")}"
        chat.type == ChatType.CHANNEL ->
            "Канал · ${format(chat.subscriberCount)} подписчиков"
        chat.isBlocked -> "заблокирован"
        chat.isOnline -> "в сети"
        else -> chat.lastSeen?.let { lastSeenLabel(it) } ?: ""
    }
    // The fetched profile's avatar wins over the one stored on the chat.
    val avatar = profile?.avatar ?: chat.avatar
    // Keyed on the avatar value, so decoding reruns only when the avatar changes, not on every
    // recomposition.
    val bitmap = remember(avatar) { decodeAvatar(avatar) }

    // Полноэкранный просмотр аватара
    if (showAvatar) AvatarViewerDialog(chat.name, avatar) { ContactPhotoHeaderActions.onDismiss(photoOpen) }

    // Диалог редактирования контакта
    if (showRename && chat.peerId != null) {
        // Decides the dismiss button: a contact known to the server gets «Удалить из контактов»,
        // anyone else gets «Отмена»; its phone, if any, shows under the field.
        val serverContact = st.contacts.firstOrNull { it.id == chat.peerId }
        // Remembered inside the if, so it is forgotten when the dialog closes and each opening
        // starts again from the chat's current name.
        val nameState = remember { mutableStateOf(chat.name) }
        // An outside tap closes without saving; only «Сохранить» sends the edited name.
        AlertDialog(
            onDismissRequest = { ContactInfoDialogActions.onClick(renameOpen) },
            confirmButton = {
                TextButton(onClick = { RenameContactSaveAction.onClick(chat, vm, nameState, renameOpen) }) { Text("Сохранить") }
            },
            dismissButton = {
                if (serverContact != null) {
                    // Removes the contact at once, with no confirm step, then closes the dialog.
                    TextButton(onClick = {
                        chat.peerId?.let { vm.removeContact(it) }
                        showRename = false
                    }) { Text("Удалить из контактов") }
                } else {
                    // Closes without changing anything.
                    TextButton(onClick = { showRename = false }) { Text("Отмена") }
                }
            },
            title = { Text("Изменить имя") },
            text = {
                Column {
                    // Edits only the local nameState; nothing reaches the view model until save.
                    OutlinedTextField(
                        value = nameState.value,
                        onValueChange = { RenameContactTextAction.onTextChange(nameState, it) },
                        singleLine = true,
                        label = { Text("Имя") },
                        placeholder = { Text(chat.name) },
                    )
                    // A blank or missing phone shows no line.
                    serverContact?.phone?.takeIf { it.isNotBlank() }?.let {
                        Text(it, Modifier.padding(top = 8.dp), color = capMuted(), fontSize = 13.sp)
                    }
                }
            },
        )
    }

    // Opaque dark fill under AuroraBackdrop.
    Box(Modifier.fillMaxSize().background(Color(0xFF08080B))) {
        AuroraBackdrop()
        // Text and icons inside the body default to capText unless they set their own color.
        CompositionLocalProvider(LocalContentColor provides capText()) {
            Box(Modifier.statusBarsPadding()) {
                // Arguments are positional, so their order must match ContactInfoBody's parameter
                // list; the raw state objects let its rows open the dialogs that this function
                // draws.
                ContactInfoBody(
                    bitmap, chat, vm, subtitle, isDM, profile, isGroup, media, linkCount, st, commonGroups, isContact,
                    addContactDirect, photoOpen, addMembers, sharedTab, thumbView, ttlDialog, renameOpen, confirmState,
                ).Content()
            }
        }
    }

    if (showDisappearing) {
        // Seconds per option: 86400 is one day, 604800 is 7×86400 and 7776000 is 90×86400; 0 turns
        // the timer off. These are the fixed cases ttlLabel names.
        val options = listOf(86400 to "24 часа", 604800 to "7 дней", 7776000 to "90 дней", 0 to "Выкл.")
        AlertDialog(
            onDismissRequest = { DisappearingDialogDismissAction.onDismiss(ttlDialog) },
            confirmButton = { TextButton(onClick = { DisappearingDialogDismissAction.onDismiss(ttlDialog) }) { Text("Закрыть") } },
            title = { Text("Исчезающие сообщения") },
            text = {
                Column {
                    // A tap on a row sends that value to the view model and closes the dialog in
                    // one step.
                    options.forEach { (sec, label) ->
                        Row(
                            Modifier.fillMaxWidth()
                                .clickable { DisappearingTimerOptionAction.onOptionSelected(vm, sec, ttlDialog) }
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Reads the TTL from st so the mark follows the latest
                            // state. onClick = null makes the whole row the only tap target.
                            RadioButton(selected = st.disappearingTtl == sec, onClick = null)
                            Text(label, Modifier.padding(start = 8.dp))
                        }
                    }
                }
            },
        )
    }

    // Подтверждение опасного действия (очистить / заблокировать / удалить чат).
    confirm?.let { what ->
        AlertDialog(
            onDismissRequest = { ConfirmDialogDismissAction.onDismiss(confirmState) },
            confirmButton = {
                TextButton(onClick = { ConfirmedChatAction.performChatAction(vm, chat, what, confirmState) }) {
                    // Any key other than "clear" or "block" is labeled as delete for a DM and
                    // leave otherwise, matching ConfirmedChatAction, whose else branch calls
                    // leaveOrDelete.
                    Text(
                        when (what) {
                            "clear" -> "Очистить"
                            "block" -> "Заблокировать"
                            else -> if (isDM) "Удалить" else "Выйти"
                        },
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            },
            dismissButton = { TextButton(onClick = { ConfirmDialogDismissAction.onDismiss(confirmState) }) { Text("Отмена") } },
            title = {
                Text(
                    when (what) {
                        "clear" -> "Очистить этот чат?"
                        "block" -> "Заблокировать ${chat.name}?"
                        else -> if (isDM) "Удалить чат?" else "Выйти из группы?"
                    }
                )
            },
            text = {
                Text(
                    when (what) {
                        "clear" -> "Сообщения исчезнут только у вас."
                        "block" -> "Заблокированные контакты не смогут звонить и писать вам."
                        else -> "Чат исчезнет из вашего списка."
                    }
                )
            },
        )
    }
}

/**
 * A bordered tile with a violet icon over a label; the caller's modifier comes first, so its size
 * or weight applies before the clip and border.
 */
@Composable
private fun InfoActionTile(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) {
    Column(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f), RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, null, tint = SC.Violet)
        Text(label, Modifier.padding(top = 6.dp), fontSize = 13.sp)
    }
}

/**
 * Full width with a 12dp side inset and 10dp gap above; the glass shape gives the card its rounded
 * translucent fill.
 */
@Composable
internal fun InfoCard(content: @Composable () -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .padding(top = 10.dp)
            .glass(RoundedCornerShape(26.dp))
    ) {
        content()
    }
}

/**
 * Colors follow two optional inputs. With neither, the icon box is Gold at 14% alpha with a Gold
 * icon and the title uses capText. With only tint, both box and title take the tint. With
 * background, that color fills the box and the icon turns GoldInk.
 */
@Composable
internal fun InfoRow(
    icon: ImageVector,
    title: String,
    value: String? = null,
    tint: Color? = null,
    background: Color? = null,
    trailing: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 18.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(13.dp))
                .background(background ?: (tint ?: Cap.Gold).copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                icon, null, Modifier.size(20.dp),
                tint = if (background != null) Cap.GoldInk else tint ?: Cap.Gold,
            )
        }
        Spacer(Modifier.width(14.dp))
        // Weight 1 makes the text column take the free width, which pushes trailing to the row's
        // end.
        Column(Modifier.weight(1f)) {
            Text(title, color = tint ?: capText(), fontSize = 15.5.sp)
            if (value != null) {
                Text(value, color = capMuted(), fontSize = 12.5.sp)
            }
        }
        // Nothing is drawn after the text when trailing is null.
        trailing?.invoke()
    }
}

/**
 * An 84dp rounded square: images are loaded by Coil and cropped, videos show only a play icon with
 * no frame, files show an icon and a one-line name; any other content type leaves the square
 * empty.
 */
@Composable
internal fun MediaThumb(content: MessageContent) {
    Box(
        Modifier.size(84.dp).clip(RoundedCornerShape(20.dp)).background(Color.White.copy(alpha = 0.06f)),
        contentAlignment = Alignment.Center,
    ) {
        when (content) {
            is MessageContent.Image -> AsyncImage(
                model = content.uri,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            is MessageContent.Video -> Icon(Icons.Default.PlayCircle, null, Modifier.size(30.dp), tint = SC.Violet)
            is MessageContent.File -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Default.Description, null, tint = SC.Teal)
                Text(
                    content.name, Modifier.padding(horizontal = 4.dp),
                    fontSize = 9.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            else -> {}
        }
    }
}

/**
 * A tappable row with a white icon on a violet circle and a medium-weight label.
 */
@Composable
internal fun NewChatAction(icon: ImageVector, label: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(46.dp).clip(CircleShape).background(SC.Violet),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, tint = Color.White)
        }
        Spacer(Modifier.width(16.dp))
        Text(label, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * The label is only the icon's content description; nothing visible is written on the button.
 */
@Composable
fun NewChatFab(onClick: () -> Unit, modifier: Modifier = Modifier, label: String = "Новый чат") {
    FloatingActionButton(
        onClick = onClick,
        modifier = modifier.size(60.dp),
        shape = RoundedCornerShape(18.dp),
        containerColor = SC.Violet,
        contentColor = Color.White,
        elevation = FloatingActionButtonDefaults.elevation(6.dp),
    ) {
        Icon(Icons.Default.Edit, label)
    }
}

/**
 * A null chat means a new chat or group is being made; a given chat means members are added to it,
 * and onBack then only returns to the caller.
 */
@Composable
fun NewChatScreen(
    vm: SelrezoViewModel,
    st: UiState,
    chat: Chat? = null,
    onBack: () -> Unit = { vm.closeNewChat() },
) {
    val context = LocalContext.current
    val addContact = rememberAddContact(vm)
    // The starting step is read once; later changes to chat do not reset the mode.
    val modeState = remember { mutableStateOf(if (chat != null) NewChatMode.GROUP_MEMBERS else NewChatMode.PICK) }
    var mode by modeState
    val searchingState = remember { mutableStateOf(false) }
    var searching by searchingState
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    // A snapshot list, so adding or removing a pick recomposes the subtitle, the chips and the
    // FAB.
    val picked = remember { mutableStateListOf<ServerContactDto>() }
    val groupNameState = remember { mutableStateOf("") }
    var groupName by groupNameState

    // «Назад»: сначала закрывается поиск, затем шаг создания группы, затем сам экран.
    val back: () -> Unit = {
        when {
            // First level: closing search also clears the query and the view model's search term.
            searching -> {
                NewChatSearchActions.onClose(searchingState)
                NewChatSearchActions.onClear(queryState)
                vm.setContactSearch("")
            }
            // Second level: from the name step back to picking members, keeping the picks.
            mode == NewChatMode.GROUP_NAME -> {
                mode = NewChatMode.GROUP_MEMBERS
            }
            // Third level, only for a new chat: any other step goes back to PICK and drops the
            // query, the picks and the search. When adding to an existing chat this branch is
            // skipped and back leaves through onBack.
            mode != NewChatMode.PICK && chat == null -> {
                mode = NewChatMode.PICK
                query = ""
                picked.clear()
                vm.setContactSearch("")
            }
            else -> onBack()
        }
    }
    // Enabled for as long as this screen is composed, so it takes every back press ahead of the
    // profile's handler.
    BackHandler { runAction(back) }

    // Поиск на сервере — с паузой 400 мс и не короче двух символов.
    LaunchedEffect(query) {
        // The view model gets the raw query at once; changing the query cancels this effect during
        // the delay, so the server search only runs after a 400 ms pause. Example: typing "a"
        // never searches, "ab" searches once typing stops.
        vm.setContactSearch(query)
        delay(400)
        // Trimmed length is checked, so " a " does not search.
        if (query.trim().length >= 2) vm.searchContactByPhone()
    }

    // Current members of the chat, so they never appear as candidates; empty for a new chat.
    val exclude = chat?.members?.toSet() ?: emptySet()
    // A blank query keeps all contacts. Otherwise the name matches ignoring case, or the phone
    // matches with spaces removed on both sides: "900 12" matches "+7 900 123 45 67". The result
    // is sorted by lowercased name.
    val filtered = st.contacts
        .filter { it.id !in exclude }
        .filter {
            query.isBlank() ||
                it.name.contains(query, ignoreCase = true) ||
                it.phone.replace(" ", "").contains(query.replace(" ", ""))
        }
        .sortedBy { it.name.lowercase() }
    // Server hits minus current members and minus anyone already among the contacts, so nobody
    // shows up in both lists.
    val searchResults = st.contactSearchResults.filter { found ->
        found.id !in exclude && st.contacts.none { it.id == found.id }
    }

    // Exhaustive over NewChatMode, so a new mode will not compile until it gets a title here and
    // below.
    val title = when (mode) {
        NewChatMode.PICK -> "Выбрать контакт"
        NewChatMode.GROUP_MEMBERS -> if (chat != null) "Добавить участников" else "Новая группа"
        NewChatMode.GROUP_NAME -> "Новая группа"
        NewChatMode.ADD_CONTACT -> "Новый контакт"
    }
    // Example: 21 contacts gives «21 контакт», 3 gives «3 контакта», 11 gives «11 контактов».
    val subtitle = when (mode) {
        NewChatMode.PICK ->
            "${st.contacts.size} ${plural(st.contacts.size, "контакт", "контакта", "контактов")}"
        NewChatMode.GROUP_MEMBERS ->
            if (picked.isEmpty()) "Выберите участников" else "Выбрано: ${picked.size}"
        NewChatMode.GROUP_NAME -> "Участников: ${picked.size}"
        NewChatMode.ADD_CONTACT -> "Поиск по имени или номеру"
    }

    // The top bar receives the state objects themselves, so it can open search, edit the query and
    // switch modes.
    Scaffold(
        topBar = { Surface(shadowElevation = 2.dp) { NewChatTopBar(back, searchingState, modeState, queryState, title, subtitle)() } },
        floatingActionButton = {
            when {
                // Shown only once someone is picked; the click handler gets the search, query and
                // mode states as well, so it can reset them when moving on.
                mode == NewChatMode.GROUP_MEMBERS && picked.isNotEmpty() -> NewChatFab(label = "Далее", onClick = {
                    NewChatNextActions.onAddMembersClick(chat, vm, picked, onBack, searchingState, queryState, modeState)
                })
                // Needs a non-blank name; sends the trimmed name and the picked ids, then leaves
                // at once without waiting for the group to be created.
                mode == NewChatMode.GROUP_NAME && groupName.isNotBlank() -> NewChatFab(label = "Создать", onClick = {
                    vm.createGroup(groupName.trim(), picked.map { it.id })
                    onBack()
                })
            }
        },
    ) { padding ->
        // Every step but adding a contact (whose rows carry the request buttons) is the richer content.
        if (mode != NewChatMode.ADD_CONTACT) {
            // The content is a function of the scaffold padding; return@Scaffold keeps the
            // add-contact list below from also being drawn.
            NewChatContent(st, vm, onBack, filtered, searchResults, context, modeState, picked, groupNameState, searchingState, queryState)(padding)
            return@Scaffold
        }
        // In ADD_CONTACT only server search results are listed, not local contacts.
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // Uses the same two-character threshold as the search effect.
            if (searchResults.isEmpty() && query.trim().length >= 2) {
                item { SectionHeader("Никого не найдено") }
            }
            // Stable keys keep rows matched to their contacts when results change. A tap opens a
            // personal chat and closes the screen.
            items(searchResults, key = { NewChatListItems.selectedContactKey(it) }) { contact ->
                PersonRow(contact, onClick = { vm.openDmWith(contact.id, contact.name); onBack() }) {
                    // The trailing button gets the permission-aware adder, so adding a contact may
                    // first ask for READ_CONTACTS.
                    ContactActionButton(false, contact, vm, addContact).invoke()
                }
            }
        }
    }
}

/**
 * checked null or false draws no badge; true adds a green check at the avatar's bottom end.
 */
@Composable
internal fun PersonRow(
    dto: ServerContactDto,
    checked: Boolean? = null,
    onClick: () -> Unit,
    trailing: @Composable () -> Unit = {},
) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box {
            // Only the exact status "online" counts as online, both for the avatar and for the
            // green subtitle.
            SelrezoAvatar(dto.name, ChatType.DM, dto.status == "online", 46.dp, dto.avatar)
            if (checked == true) {
                Box(
                    Modifier
                        .align(Alignment.BottomEnd)
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(SC.Green)
                        .border(2.dp, MaterialTheme.colorScheme.surface, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.Check, null, Modifier.size(12.dp), tint = Color.White)
                }
            }
        }
        Spacer(Modifier.width(16.dp))
        Column(Modifier.weight(1f)) {
            Text(
                dto.name, fontSize = 16.sp, fontWeight = FontWeight.Medium,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // The status, bio, last-seen or phone line from the subtitle extension below, in green
            // only when online.
            Text(
                dto.subtitle(),
                color = if (dto.status == "online") SC.Green else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        trailing()
    }
}

/** A new-chat action with a second line under its title. */
@Composable
internal fun QuickTile(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    // Same layout as NewChatAction, with a second muted line under the title.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(46.dp).clip(CircleShape).background(SC.Violet), contentAlignment = Alignment.Center) {
            Icon(icon, null, tint = Color.White)
        }
        Spacer(Modifier.width(16.dp))
        Column {
            Text(title, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Text(subtitle, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** The assistant's row on the new-chat screen: a tap opens its chat. */
@Composable
internal fun AiAssistantTile(name: String, onClick: () -> Unit) {
    // The avatar is drawn as ChatType.AI with no online flag passed.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SelrezoAvatar(name, ChatType.AI, size = 46.dp)
        Spacer(Modifier.width(16.dp))
        Text(name, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}

/** The new-chat FAB's "next": adds the picked people to [chat], or moves a new group on to its name. */
object NewChatNextActions {
    /**
     * Both members only forward to NewChatFloatingButton and return whatever it returns, typed as
     * Any.
     */
    @JvmStatic fun onAddMembersClick(
        chat: Chat?, vm: SelrezoViewModel, selected: SnapshotStateList<ServerContactDto>, onDone: () -> Unit,
        searching: MutableState<Boolean>, query: MutableState<String>, mode: MutableState<NewChatMode>,
    ): Any = NewChatFloatingButton.addMembersAction(chat, vm, selected, onDone, searching, query, mode)
    /** «Создать»: a group of the picked people under the typed name (ClickActionCallback 1). */
    @JvmStatic fun createGroupAction(vm: SelrezoViewModel, selected: SnapshotStateList<ServerContactDto>, groupName: MutableState<String>): Any =
        NewChatFloatingButton.createGroupAction(vm, selected, groupName)
}
/**
 * Top-level forwarder taking the same arguments in the same order as
 * NewChatNextActions.onAddMembersClick.
 */
fun addSelectedMembers(
    chat: Chat?, vm: SelrezoViewModel, selected: SnapshotStateList<ServerContactDto>, onDone: () -> Unit,
    searching: MutableState<Boolean>, query: MutableState<String>, mode: MutableState<NewChatMode>,
): Any = NewChatNextActions.onAddMembersClick(chat, vm, selected, onDone, searching, query, mode)
/**
 * Both wrappers return the view model call's result as Any.
 */
fun closeContactInfo(vm: SelrezoViewModel): Any = vm.closeContactInfo()
fun closeNewChat(vm: SelrezoViewModel): Any = vm.closeNewChat()

// Restarts of the info screen's action tiles (Java IconComposable).
@Composable fun recomposeInfoActionTile(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit, changedMask: Int): Any =
    InfoActionTile(icon, label, modifier, onClick)
/**
 * Draws a PhotoChipButton with the given icon and label; changedMask is not read.
 */
@Composable fun recomposeActionButton(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit, changedMask: Int): Any =
    PhotoChipButton(icon, label, modifier, onClick)

// Restarts of the new-chat pieces as the Java dispatchers replay them (the masks are Compose's flags).
@Composable fun recomposePersonRow(dto: ServerContactDto, checked: Boolean?, onClick: () -> Unit, trailing: @Composable () -> Unit, changedMask: Int, defaultMask: Int): Any =
    PersonRow(dto, checked, onClick, trailing)
/**
 * The masks are not read and onBack is passed as given, so NewChatScreen's default onBack never
 * applies through this path.
 */
@Composable fun recomposeNewChatScreen(vm: SelrezoViewModel, st: UiState, chat: Chat?, onBack: () -> Unit, changedMask: Int, defaultMask: Int): Any =
    NewChatScreen(vm, st, chat, onBack)
/**
 * changedMask is not read.
 */
@Composable fun recomposeNewChatAction(icon: ImageVector, label: String, onClick: () -> Unit, changedMask: Int): Any = NewChatAction(icon, label, onClick)
/**
 * No label is passed, so the icon's description is the default «Новый чат».
 */
@Composable fun recomposeNewChatFab(onClick: () -> Unit, modifier: Modifier, changedMask: Int, defaultMask: Int): Any = NewChatFab(onClick, modifier)

/**
 * A 42dp translucent black circle with a faint white ring; label is both the pressable's label and
 * the icon's content description.
 */
@Composable
internal fun PhotoChipButton(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) {
    Box(
        modifier
            .size(42.dp)
            .clip(CircleShape)
            .background(Color.Black.copy(alpha = 0.5f))
            .border(1.dp, Color.White.copy(alpha = 0.18f), CircleShape)
            .pressable(onClick, label),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, label, Modifier.size(20.dp), tint = Color.White)
    }
}

/**
 * active swaps the colors: a Gold circle with a GoldInk icon, otherwise a faint white circle with
 * a Gold icon. The label is limited to one line with no ellipsis.
 */
@Composable
internal fun ProfileAction(icon: ImageVector, label: String, active: Boolean = false, onClick: () -> Unit) {
    Column(
        Modifier
            .clip(RoundedCornerShape(22.dp))
            .pressable(onClick, label)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier
                .size(50.dp)
                .clip(CircleShape)
                .background(if (active) Cap.Gold else Color.White.copy(alpha = 0.08f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, Modifier.size(22.dp), tint = if (active) Cap.GoldInk else Cap.Gold)
        }
        Text(
            label, Modifier.padding(top = 6.dp),
            color = Cap.Cream.copy(alpha = 0.85f), fontSize = 11.5.sp, maxLines = 1,
        )
    }
}

/**
 * The text sits on a 14% alpha fill of its own color, 8dp to the right of what comes before it.
 */
@Composable
internal fun RoleTag(text: String, color: Color) {
    Text(
        text,
        Modifier
            .padding(start = 8.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(color.copy(alpha = 0.14f))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Muted medium-weight label that opens a list section.
 */
@Composable
internal fun SectionHeader(text: String) {
    Text(
        text,
        Modifier.padding(start = 18.dp, top = 14.dp, end = 18.dp, bottom = 6.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
    )
}

/**
 * Chooses the Russian word form for n by its last one and two digits.
 */
internal fun plural(n: Int, one: String, few: String, many: String): String {
    val mod10 = n % 10
    val mod100 = n % 100
    return when {
        // One form: 1, 21 or 101, but not 11 or 111.
        mod10 == 1 && mod100 != 11 -> one
        // Few form: 2–4, 22–24 or 102, but not 12–14; every other count, including 0, 5–20 and 25,
        // takes the many form.
        mod10 in 2..4 && (mod100 !in 12..14) -> few
        else -> many
    }
}

/**
 * Возвращает действие «Добавить контакт». Если доступа к контактам (READ_CONTACTS)
 * нет, сначала запрашивает его и добавляет контакт после ответа — каким бы он ни был.
 */
@Composable
fun rememberAddContact(
    vm: SelrezoViewModel,
): (String) -> Unit {
    // Used for the permission check at the time of each call.
    val context = LocalContext.current
    // The address waiting for the permission answer; remembered so it survives while the system
    // permission prompt is shown.
    val pending = remember { mutableStateOf<String?>(null) }
    // The answer goes to onToggleChanged, which reads and clears pending.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { onToggleChanged(pending, vm, it) }
    // Rebuilt only when context, vm or launcher change; the permission is checked at each call,
    // not when the lambda is made.
    return remember(context, vm, launcher) {
        { address: String ->
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                // Permission already held: the contact is added at once and nothing is stored in
                // pending.
                vm.addContactDirect(address)
            } else {
                // Stored before launch so the result callback can find the address.
                pending.value = address
                launcher.launch(Manifest.permission.READ_CONTACTS)
            }
        }
    }
}

/** The contacts permission answer of [rememberAddContact] (also Java ViewModelStateFunction): the held address is added, whatever the answer. */
fun onToggleChanged(pending: MutableState<String?>, vm: SelrezoViewModel, granted: Boolean): Any {
    // The granted flag is not read; with nothing pending, nothing is added.
    pending.value?.let { vm.addContactDirect(it) }
    pending.value = null
    // Returns Unit typed as Any.
    return Unit
}

/** Подзаголовок строки контакта: «в сети», иначе био, иначе время последнего визита или номер. */
internal fun ServerContactDto.subtitle(): String {
    // Online wins over everything else.
    if (status == "online") return "в сети"
    // Falls back in order: a non-blank bio, then a last-seen label, then the phone. Example:
    // offline, blank bio and no lastSeen gives the phone.
    val last = bio.takeIf { it.isNotBlank() }
        ?: lastSeen?.toLong()?.let { lastSeenLabel(it) }
        ?: phone
    return last
}

/** Подпись TTL исчезающих сообщений (в секундах). */
internal fun ttlLabel(sec: Int): String = when (sec) {
    // The four fixed cases match the dialog's options.
    0 -> "Выкл."
    86400 -> "24 часа"
    7 * 86400 -> "7 дней"
    90 * 86400 -> "90 дней"
    else -> if (sec % 86400 == 0) "${sec / 86400} дн." else "${sec / 3600} ч."
}

/** «был(а) …» for a last-seen time in ms: minutes or hours ago today, else the date. */
fun lastSeenLabel(ts: Long): String {
    // Milliseconds since ts; a ts in the future gives a negative value and so falls into the first
    // branch.
    val ago = System.currentTimeMillis() - ts
    return when {
        ago < 60_000 -> "был(а) только что"
        // Whole minutes rounded down: 150_000 ms ago gives «2 мин. назад».
        ago < 3_600_000 -> "был(а) ${ago / 60_000} мин. назад"
        // Whole hours rounded down: 5_400_000 ms ago gives «1 ч. назад»; from 24 hours on, the
        // date is shown in Russian with day and short month, no year, in the device's default time
        // zone.
        ago < 86_400_000 -> "был(а) ${ago / 3_600_000} ч. назад"
        else -> "был(а) " + java.text.SimpleDateFormat("d MMM", java.util.Locale("ru")).format(java.util.Date(ts))
    }
}

/** A count with thin groups of thousands: 12 345 → «12 345». */
fun format(n: Int): String = "%,d".format(java.util.Locale.US, n).replace(',', ' ')

/** The disappearing-messages dialog: an option sets the timer (seconds) and closes the dialog. */
object DisappearingTimerOptionAction {
    // Sends the new timer first, then closes the dialog.
    @JvmStatic fun onOptionSelected(vm: SelrezoViewModel, sec: Int, dialog: MutableState<Boolean>): Any { vm.setDisappearing(sec); dialog.value = false; return Unit }
    // Same as onOptionSelected.
    @JvmStatic fun onItemSelected(vm: SelrezoViewModel, sec: Int, dialog: MutableState<Boolean>): Any = onOptionSelected(vm, sec, dialog)
}

/** The confirm dialog's confirm button (ChatDetailAction 1): runs the action confirm names, then closes the dialog. */
object ContactInfoDialogActions {
    /**
     * Runs whatever key confirm currently holds, through the same path as the dialog's button.
     */
    @JvmStatic fun confirmDialogAction(chat: Chat, vm: SelrezoViewModel, confirm: MutableState<String?>): Any =
        ConfirmedChatAction.performChatAction(vm, chat, confirm.value.orEmpty(), confirm)
    /** The rename dialog's outside tap closes it (MutableStateAction 15). */
    @JvmStatic fun onClick(renameOpen: MutableState<Boolean>): Any = run { renameOpen.value = false }
}

/** The rename dialog's «Сохранить» (ChatStateDelegate 0): the trimmed name becomes the contact's, and the dialog closes. */
object RenameContactSaveAction {
    /**
     * With no peerId nothing is renamed, but the dialog still closes.
     */
    @JvmStatic fun onClick(chat: Chat, vm: SelrezoViewModel, name: MutableState<String>, renameOpen: MutableState<Boolean>): Any {
        // The name is trimmed: "  Anna " is sent as "Anna".
        chat.peerId?.let { vm.renameContact(it, name.value.trim()) }
        renameOpen.value = false
        return Unit
    }
}

/** The rename dialog's name field (QueryChangeHandler 0). */
object RenameContactTextAction {
    /**
     * Stores the raw text; trimming happens only at save.
     */
    @JvmStatic fun onTextChange(name: MutableState<String>, text: String): Any = run { name.value = text }
}

/** The disappearing-messages dialog closes, by its button or an outside tap (MutableStateAction 13). */
object DisappearingDialogDismissAction {
    /**
     * Closing is delegated to TtlDismissButton.dismissTtlDialog.
     */
    @JvmStatic fun onDismiss(ttlDialog: MutableState<Boolean>): Any = TtlDismissButton.dismissTtlDialog(ttlDialog)
}

/** The confirm dialog's confirm button (ChatActionCallback 3): runs the action [what] names, then closes the dialog. */
object ConfirmedChatAction {
    /**
     * Any key other than "clear" or "block" falls to leaveOrDelete.
     */
    @JvmStatic fun performChatAction(vm: SelrezoViewModel, chat: Chat, what: String, confirm: MutableState<String?>): Any {
        when (what) {
            "clear" -> vm.clearChat(chat.id)
            "block" -> vm.toggleBlockChat(chat)
            else -> vm.leaveOrDelete(chat.id)
        }
        // Cleared after the view model call, which closes the confirm dialog.
        confirm.value = null
        return Unit
    }
}

/** The confirm dialog closes without acting, by «Отмена» or an outside tap (MutableStateAction 14). */
object ConfirmDialogDismissAction {
    /**
     * Clearing the key hides the dialog without any view model call.
     */
    @JvmStatic fun onDismiss(confirm: MutableState<String?>): Any = run { confirm.value = null }
}

/** The photo header: the photo opens the viewer, whose close hides it again; the close chip leaves the profile (MutableStateAction 0, 1; ViewModelAction 0). */
object ContactPhotoHeaderActions {
    /**
     * Setting the flag makes ContactInfoScreen draw AvatarViewerDialog.
     */
    @JvmStatic fun onShow(photoOpen: MutableState<Boolean>): Any = run { photoOpen.value = true }
    /**
     * Hides the avatar viewer.
     */
    @JvmStatic fun onDismiss(photoOpen: MutableState<Boolean>): Any = run { photoOpen.value = false }
    /**
     * Leaves the profile through the view model.
     */
    @JvmStatic fun closeProfile(vm: SelrezoViewModel): Any = vm.closeContactInfo()
}

/** The shared-media card: its header opens the shared-in-chat screen on media, a thumbnail's viewer closes (MutableStateAction 10, 11; ScreenActionDelegate 0; ScreenItemSelector 1). */
object SharedMediaCardActions {
    /**
     * Delegated to ContactInfoMediaContent.selectFirstTab on the shared tab state.
     */
    @JvmStatic fun onShow(sharedTab: MutableState<Int>): Any = ContactInfoMediaContent.selectFirstTab(sharedTab)
    /**
     * Works for any nullable state; here it closes the media viewer.
     */
    @JvmStatic fun <T> onDismiss(thumbView: MutableState<T?>): Any = run { thumbView.value = null }
    /**
     * Forwards to ContactInfoMediaContent, which adds the thumbnails into the given lazy list.
     */
    @JvmStatic fun addMediaItems(media: List<Message>, thumbView: MutableState<Pair<String, Boolean>?>, sharedTab: MutableState<Int>, scope: LazyListScope): Any =
        ContactInfoMediaContent.addMediaItems(media, thumbView, sharedTab, scope)
    /**
     * Forwards to ContactInfoMediaContent.messageKey.
     */
    @JvmStatic fun messageKey(message: Message): Any = ContactInfoMediaContent.messageKey(message)
}

/**
 * The group's member card (MutableStateAction 2-4, TwoValueCallback 0, MemberMenuLambda, ResultForwarder 0,
 * ScreenItemSelector 0): its flags (add members, a member's menu), and the order and rights of the members.
 */
object MemberCardActions {
    /**
     * Generic flag setters shared by the member card.
     */
    @JvmStatic fun onShow(flag: MutableState<Boolean>): Any = run { flag.value = true }
    @JvmStatic fun onDismiss(flag: MutableState<Boolean>): Any = run { flag.value = false }
    /**
     * Flips the flag whatever its current value.
     */
    @JvmStatic fun onToggle(flag: MutableState<Boolean>): Any = run { flag.value = !flag.value }
    /** The rank [uid] sorts by: owner, admins, me, the rest. */
    @JvmStatic fun memberRank(chat: Chat, myId: String, uid: String): Int = ContactInfoMembersContent.compareMemberRank(chat, myId, uid)
    /** Whether I ([myId], [myRole]) may manage the member [uid] holding [role]. */
    @JvmStatic fun canManageMember(myId: String, myRole: String, chat: Chat, uid: String, role: String): Boolean =
        ContactInfoMembersContent.canManageMember(myId, uid, chat, role, myRole)
    /** A member entry's sort key through [rank] of its id. */
    @JvmStatic fun rankOfEntry(rank: (String) -> Int, entry: Map.Entry<String, String>): Int = rank(entry.key)
    /** The second sort key: the member's name, case-blind. */
    @JvmStatic fun lowerCaseValueKey(entry: Map.Entry<String, String>): String = entry.value.lowercase()
}

/** The member dialog: «Исключить» removes the member and closes it (ChatActionCallback 0); «Отмена» or an outside tap closes it (MutableStateAction 5). */
object MemberRemoveAction {
    /**
     * The view model takes the member's id first and the chat's id second; clearing selected then
     * closes the member dialog.
     */
    @JvmStatic fun removeMember(vm: SelrezoViewModel, chat: Chat, uid: String, selected: MutableState<Pair<String, String>?>): Any {
        vm.removeMember(uid, chat.id)
        selected.value = null
        return Unit
    }
}
/**
 * Clears the same selected state that MemberRemoveAction clears, so both paths close the dialog.
 */
object MemberDialogDismissAction {
    /**
     * Closes the member dialog without removing anyone.
     */
    @JvmStatic fun onDismiss(selected: MutableState<Pair<String, String>?>): Any = run { selected.value = null }
}

/** A member's row and menu (ChatActionCallback 1, 2; ClickActionCallback 0; DeferredActionCallback 0): each item closes the menu first. */
object MemberMenuActions {
    /** «Назначить админом». */
    @JvmStatic fun makeAdmin(vm: SelrezoViewModel, chat: Chat, uid: String, menu: MutableState<Boolean>): Any =
        run { menu.value = false; vm.setMemberRole(uid, "admin", chat.id) }
    /** «Исключить». */
    @JvmStatic fun removeMember(vm: SelrezoViewModel, chat: Chat, uid: String, menu: MutableState<Boolean>): Any =
        run { menu.value = false; vm.removeMember(uid, chat.id) }
    /** A member who is my contact: a tap opens the personal chat with them. */
    @JvmStatic fun openDirectChat(vm: SelrezoViewModel, contact: ServerContactDto, menu: MutableState<Boolean>): Any =
        run { menu.value = false; vm.openDmWith(contact.id, contact.name) }
    /** Opens the member dialog on [uid] with their [role] (the dialog's confirm removes them). */
    @JvmStatic fun openMemberDialog(uid: String, role: String, selected: MutableState<Pair<String, String>?>, menu: MutableState<Boolean>): Any =
        run { menu.value = false; selected.value = uid to role }
}

/** The block row (ChatDetailAction 0): unblocking runs at once, blocking first asks through confirm. */
object ContactManageRowActions {
    /**
     * An already blocked chat is unblocked at once; otherwise "block" is stored in confirm, which
     * opens the confirm dialog whose button then calls toggleBlockChat.
     */
    @JvmStatic fun onBlockToggleClick(chat: Chat, vm: SelrezoViewModel, confirm: MutableState<String?>): Any =
        run { if (chat.isBlocked) vm.toggleBlockChat(chat) else confirm.value = "block" }
    /**
     * Does nothing for a chat without a peerId.
     */
    @JvmStatic fun removeContactFor(vm: SelrezoViewModel, chat: Chat): Any = run { chat.peerId?.let { vm.removeContact(it) }; Unit }
    /**
     * Toggles archiving for the chat's id.
     */
    @JvmStatic fun toggleArchiveChat(vm: SelrezoViewModel, chat: Chat): Any = vm.toggleArchive(chat.id)
    /** «Добавить в контакты» through [addContact] (rememberAddContact), for the chat's peer (ScreenActionCallback 0). */
    @JvmStatic fun addContactByPeer(addContact: (String) -> Unit, chat: Chat): Any = run { chat.peerId?.let(addContact); Unit }
    /** «Изменить имя» opens the rename dialog; the section's flags (MutableStateAction 6-8). */
    @JvmStatic fun onShow(flag: MutableState<Boolean>): Any = run { flag.value = true }
    /**
     * Closes the flag this row opened.
     */
    @JvmStatic fun onDismiss(flag: MutableState<Boolean>): Any = run { flag.value = false }
    /**
     * Flips the flag whatever its current value.
     */
    @JvmStatic fun onToggle(flag: MutableState<Boolean>): Any = run { flag.value = !flag.value }
}

/** The info screen's call tiles (ChatClickAction 3, 4). */
object ContactActionTileActions {
    /**
     * Starts a voice call in this chat.
     */
    @JvmStatic fun startAudioCall(vm: SelrezoViewModel, chat: Chat): Any = vm.startCall(chat.id, CallKind.AUDIO)
    /**
     * Starts a video call in this chat.
     */
    @JvmStatic fun startVideoCall(vm: SelrezoViewModel, chat: Chat): Any = vm.startCall(chat.id, CallKind.VIDEO)
    /** «Написать»: back to the chat (ViewModelAction 1). */
    @JvmStatic fun backToChat(vm: SelrezoViewModel): Any = vm.closeContactInfo()
    /** «Поиск»: back to the chat with its search open and empty (ViewModelAction 2). */
    @JvmStatic fun searchInChat(vm: SelrezoViewModel): Any = run { vm.closeContactInfo(); vm.setChatSearch("") }
    /** Flips a flag of the action row (MutableStateAction 9). */
    @JvmStatic fun onToggle(flag: MutableState<Boolean>): Any = run { flag.value = !flag.value }
}

/** The «Без звука» row (ChatClickAction 5). */
object NotificationRowActions {
    /**
     * Toggles mute through the view model.
     */
    @JvmStatic fun toggleChatMute(vm: SelrezoViewModel, chat: Chat): Any = vm.toggleMuteChat(chat)
    /** The timer row opens the disappearing-messages dialog (MutableStateAction 12). */
    @JvmStatic fun onClick(ttlDialog: MutableState<Boolean>): Any = run { ttlDialog.value = true }
}

/** The mute switch (ChatActionDelegate 0) ignores its new value and toggles, so it always shows chat.isMuted. */
object MuteSwitchAction {
    /**
     * checked is not read; the row and the switch make the same toggle.
     */
    @JvmStatic fun onCheckedChange(vm: SelrezoViewModel, chat: Chat, checked: Boolean): Any = NotificationRowActions.toggleChatMute(vm, chat)
}

/** The members-permission switch (ChatActionDelegate 1) sends the inverse of the current value, like its row. */
object MembersPermSwitchAction {
    /**
     * checked is not read; the inverse is computed from chat.permMembers.
     */
    @JvmStatic fun onCheckedChange(vm: SelrezoViewModel, chat: Chat, checked: Boolean): Any = GroupPermRowActions.toggleMembersPerm(vm, chat)
}

/** The polls switch (ChatActionDelegate 2): on asks for admins-only polls. */
object PollsPermSwitchAction {
    /**
     * Unlike the members switch, the switch's new value is sent as it is.
     */
    @JvmStatic fun onCheckedChange(vm: SelrezoViewModel, chat: Chat, checked: Boolean): Any = vm.setGroupPerms(chat.id, polls = checked)
}

/** The owner's group permission rows (ChatClickAction 6, 7): each sends the inverse of the current value. */
object GroupPermRowActions {
    /**
     * Sends false when permMembers is "all" and true otherwise; permPolls works the same against
     * "admins". Example: permPolls "admins" sends polls = false.
     */
    @JvmStatic fun toggleMembersPerm(vm: SelrezoViewModel, chat: Chat): Any = vm.setGroupPerms(chat.id, members = chat.permMembers != "all")
    @JvmStatic fun togglePollsPerm(vm: SelrezoViewModel, chat: Chat): Any = vm.setGroupPerms(chat.id, polls = chat.permPolls != "admins")
}

/** A common group's row opens that chat (ChatClickAction 0). */
object CommonGroupRowAction {
    /**
     * Opens the chosen group's chat.
     */
    @JvmStatic fun onChatClick(vm: SelrezoViewModel, chat: Chat): Any = vm.openChat(chat)
}

/** Restart body of a role tag (TimestampedComposable). */
@Composable fun recomposeTimestampLabel(text: String, color: Long, changed: Int): Any { RoleTag(text, Color(color.toULong())); return Unit }

/** The fixed pieces of the contact screens. */
object ContactScreenLabels {
    /**
     * Each icon carries a Russian content description for accessibility.
     */
    @Composable fun BackIcon() = Icon(Icons.Default.ArrowBack, "Назад")
    @Composable fun ClearIcon() = Icon(Icons.Default.Close, "Очистить")
    @Composable fun SearchIcon() = Icon(Icons.Default.Search, "Поиск")
    @Composable fun ResetNameLabel() = Text("Сбросить имя")
    @Composable fun CloseLabel() = Text("Закрыть")
}

/**
 * Shared «Отмена» label for dismiss buttons.
 */
@Composable internal fun DismissConfirmLabel() = Text("Отмена")
/**
 * Shared «Сохранить» label for confirm buttons.
 */
@Composable internal fun RenameConfirmLabel() = Text("Сохранить")

/** A picked member above the list: avatar and first name; a tap takes them off the selection. */
@Composable
internal fun ContactChipContent(c: ServerContactDto, selected: MutableList<ServerContactDto>) {
    // A tap removes every entry with this id, so a duplicate pick goes too.
    Column(
        Modifier.width(60.dp).clip(RoundedCornerShape(12.dp)).clickable { selected.removeAll { it.id == c.id } },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SelrezoAvatar(c.name, ChatType.DM, c.status == "online", 46.dp, c.avatar)
        // Shows the text before the first space, or the whole name if there is none.
        Text(c.name.substringBefore(' '), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

// ── The profile's items (ContactInfoBody) ─────────────────────────────────────

/** Close button, the photo (a tap opens it), name and status line. */
@Composable
internal fun LazyItemScope.ContactInfoPhotoHeader(
    photoOpen: MutableState<Boolean>, photo: ImageBitmap?, chat: Chat, vm: SelrezoViewModel, status: String, isDm: Boolean, p: PeerProfileDto?,
) {
    // Centered column: close chip and photo, then name, status and phone.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.fillMaxWidth().padding(top = 12.dp)) {
            // The close chip sits at the top start and leaves the profile through the view model.
            PhotoChipButton(
                Icons.Default.Close, "Закрыть",
                Modifier.align(Alignment.TopStart).padding(start = 12.dp),
            ) { ContactPhotoHeaderActions.closeProfile(vm) }
            // A 112dp circle; a tap opens the full-screen viewer.
            Box(
                Modifier.align(Alignment.Center).size(112.dp).clip(CircleShape).clickable { ContactPhotoHeaderActions.onShow(photoOpen) },
                contentAlignment = Alignment.Center,
            ) {
                // A decoded bitmap is drawn cropped; without one SelrezoAvatar draws from the
                // chat's own data.
                if (photo != null) {
                    Image(photo, chat.name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    SelrezoAvatar(chat.name, chat.type, chat.isOnline, 112.dp, chat.avatar)
                }
            }
        }
        Spacer(Modifier.height(14.dp))
        Text(chat.name, fontSize = 24.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // An empty status, such as a DM with no lastSeen, shows no line.
        if (status.isNotEmpty()) Text(status, color = capMuted(), fontSize = 14.sp)
        // Only for a DM with a non-blank profile phone; the !! cannot throw because that check
        // rules out a null profile.
        if (isDm && !p?.phone.isNullOrBlank()) Text(p!!.phone, color = capMuted(), fontSize = 13.sp)
    }
}

/**
 * Builds ContactInfoActionsLambda and invokes it inside this lazy item.
 */
@Composable
internal fun LazyItemScope.ContactInfoActions(vm: SelrezoViewModel, chat: Chat, isGroup: Boolean, addMembers: MutableState<Boolean>) =
    with(ContactInfoActionsLambda(vm, chat, isGroup, addMembers)) { invoke() }

/**
 * Builds ContactInfoBioItem for the peer profile, which may be null, and invokes it.
 */
@Composable
internal fun LazyItemScope.ContactInfoBio(p: PeerProfileDto?) = with(ContactInfoBioItem(p)) { invoke() }

/**
 * Builds ContactInfoSharedMediaItem and calls it with this lazy item scope.
 */
@Composable
internal fun LazyItemScope.ContactInfoSharedMedia(
    media: List<Message>, linkCount: Int, sharedTab: MutableState<Int>, thumbView: MutableState<Pair<String, Boolean>?>,
) = ContactInfoSharedMediaItem(media, linkCount, sharedTab, thumbView)(this)

/**
 * Draws ConversationSection's content with the chat, state and timer-dialog flag.
 */
@Composable
internal fun LazyItemScope.ContactInfoOptions(chat: Chat, vm: SelrezoViewModel, st: UiState, ttlDialog: MutableState<Boolean>) =
    with(ConversationSection(chat, vm, st, ttlDialog)) { Content() }

/**
 * Draws MembersCountLabel's content for the chat.
 */
@Composable
internal fun LazyItemScope.ContactInfoGroupHeader(chat: Chat) = with(MembersCountLabel(chat)) { Content() }

/**
 * Draws OwnerHintText's content for who in the chat.
 */
@Composable
internal fun LazyItemScope.CreatorLine(who: String, chat: Chat, vm: SelrezoViewModel) = with(OwnerHintText(who, chat, vm)) { Content() }

/**
 * Calls ContactInfoItem directly with the current user's role.
 */
@Composable
internal fun LazyItemScope.AdminControls(myRole: String, chat: Chat, vm: SelrezoViewModel) = ContactInfoItem(myRole, chat, vm)

/** The member list with its menus (roles, remove, leave) and «add members». */
@Composable
internal fun LazyItemScope.GroupActions(vm: SelrezoViewModel, chat: Chat, addMembers: MutableState<Boolean>, st: UiState) =
    InfoCard { ContactInfoMembersContent(vm, chat, addMembers, st).Content() }

/**
 * Label with the count, for example «Общие группы · 2».
 */
@Composable
internal fun LazyItemScope.CommonGroupsHeader(commonGroups: List<Chat>) =
    CapSectionLabel("Общие группы · ${commonGroups.size}", Modifier.padding(start = 26.dp, top = 20.dp))

/**
 * Builds CommonGroupsItem and calls it with this lazy item scope.
 */
@Composable
internal fun LazyItemScope.CommonGroupsList(commonGroups: List<Chat>, vm: SelrezoViewModel) = CommonGroupsItem(commonGroups, vm)(this)

/**
 * Semi-bold dialog title.
 */
@Composable internal fun SelrezoDialogTitle(text: String) = Text(text, fontWeight = FontWeight.SemiBold)

/**
 * The red «Исключить» removes uid and closes the dialog through MemberRemoveAction.
 */
@Composable
internal fun MemberDialogConfirm(vm: SelrezoViewModel, chat: Chat, uid: String, selected: MutableState<Pair<String, String>?>) =
    TextButton(onClick = { MemberRemoveAction.removeMember(vm, chat, uid, selected) }) { Text("Исключить", color = MaterialTheme.colorScheme.error) }

/**
 * The caller decides what closing does.
 */
@Composable
internal fun MemberDialogDismiss(onCloseDialog: () -> Unit) = TextButton(onClick = onCloseDialog) { Text("Отмена") }

/**
 * "owner" reads владелец, "admin" reads администратор, and any other role reads участник.
 */
@Composable
internal fun MemberDialogText(oldRole: String, chat: Chat) =
    Text("Роль в «${chat.name}»: " + when (oldRole) { "owner" -> "владелец"; "admin" -> "администратор"; else -> "участник" })

// Local flags and actions of the contacts screens (StateCallback, StateActionThunk, ActionCallback).
fun runAction(action: () -> Unit): Any = action()
/**
 * Flips the flag whatever its current value.
 */
fun toggleState(flag: MutableState<Boolean>): Any = run { flag.value = !flag.value }
/**
 * Works for any nullable state; null closes the dialog it drives.
 */
fun <T> clearContactDialogState(state: MutableState<T?>): Any = run { state.value = null }
/**
 * Resets the error text to an empty string.
 */
fun clearDialogError(error: MutableState<String>): Any = run { error.value = "" }
/**
 * The four setters from here down are identical: each sets its flag to false.
 */
fun dismissState(flag: MutableState<Boolean>): Any = run { flag.value = false }
fun dismissAlert(flag: MutableState<Boolean>): Any = run { flag.value = false }
fun hideDialog(flag: MutableState<Boolean>): Any = run { flag.value = false }
fun hideDialogFlag(flag: MutableState<Boolean>): Any = run { flag.value = false }

/** The new-chat page's "share a link" row (ContextActionDelegate). */
object ShareInviteAction { @JvmStatic fun shareAppInvite(context: Context): Any = ShareInviteItem.shareAppInvite(context) }
/** A media thumbnail as a restart slot (StateComposable). */
@Composable fun recomposeMediaThumb(content: MessageContent, changed: Int): Any = MediaThumb(content)
/** A section header as a restart slot (StringComposable). */
@Composable fun recomposeSectionHeader(text: String, changed: Int): Any = SectionHeader(text)
