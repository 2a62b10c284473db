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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.data.model.MessageContent
import com.selrezo.app.ui.capsule.AuroraBackdrop
import com.selrezo.app.ui.capsule.Cap
import com.selrezo.app.ui.capsule.capMuted
import com.selrezo.app.ui.capsule.capText
import com.selrezo.app.ui.capsule.glass
import com.selrezo.app.ui.capsule.pressable
import com.selrezo.app.ui.components.SelrezoAvatar
import com.selrezo.app.ui.components.decodeAvatar
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState
import kotlinx.coroutines.delay

private const val INVITE_TEXT =
    "Давай общаться в Selrezo — быстрый мессенджер со звонками и ИИ-ассистентом: https://messenger.example"

/**
 * Экран деталей чата/контакта.
 */
@Composable
fun ContactInfoScreen(vm: SelrezoViewModel, st: UiState) {
    // Nothing is drawn without an active chat.
    val chat = st.activeChat ?: return
    val profile = st.peerProfile
    val isDM = chat.type == ChatType.DM
    val isGroup = chat.type == ChatType.GROUP

    // Holds the pending dangerous action: "clear", "block" or "delete", with null meaning no
    // dialog. The confirmation dialog treats any value other than "clear" and "block" as delete
    // for a DM and leave otherwise. A new key therefore needs a case in every when of that dialog.
    var confirm by remember { mutableStateOf<String?>(null) }
    var showDisappearing by remember { mutableStateOf(false) }
    var showNewChat by remember { mutableStateOf(false) }
    var showAvatar by remember { mutableStateOf(false) }
    /** Открытая секция общих вложений (null — не открыта). */
    var sharedSection by remember { mutableStateOf<Int?>(null) }
    var showRename by remember { mutableStateOf(false) }
    val addContactDirect = rememberAddContact(vm)
    var viewedImage by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    // «Назад» закрывает профиль, только пока не открыт ни один подэкран.
    val onMosaic = !showNewChat && !showAvatar && sharedSection == null
    BackHandler(enabled = onMosaic) { vm.closeContactInfo() }

    // The shared-attachments screen replaces the whole profile. Returning here stops the profile
    // and its dialogs from composing underneath it. Section 0 comes from the media row, 1 from a
    // file thumbnail and 2 from the links row.
    sharedSection?.let { section ->
        SharedInChatScreen(chat, section, { sharedSection = null })
        return
    }

    // Полноэкранный показ медиа.
    viewedImage?.let { (uri, video) -> MediaViewerDialog(uri, video) { viewedImage = null } }

    if (showNewChat) {
        NewChatScreen(vm, st, chat, onBack = { showNewChat = false })
        return
    }

    // A chat without a peerId never counts as a contact.
    val isContact = chat.peerId != null && st.contacts.any { it.id == chat.peerId }
    val media = chat.messages.filter {
        it.content is MessageContent.Image || it.content is MessageContent.Video || it.content is MessageContent.File
    }
    // Only Text messages are scanned for links; images, videos and files add nothing.
    val linkCount = chat.messages.sumOf { (it.content as? MessageContent.Text)?.let { t -> linksIn(t.body).size } ?: 0 }
    // Общие группы с собеседником — только для личного чата.
    val commonGroups = if (isDM && chat.peerId != null) {
        // Collects every group in the chat list that has the peer as a member.
        st.chats.filter { it.type == ChatType.GROUP && it.members.contains(chat.peerId) }
    } else {
        emptyList()
    }

    // Order matters: blocked is checked before online. An empty result hides the subtitle line
    // below.
    val subtitle = when {
        isGroup -> "Группа · ${chat.members.size} ${plural(chat.members.size, "участник", "участника", "участников")}"
        chat.type == ChatType.CHANNEL ->
            "Канал · ${format(chat.subscriberCount)} подписчиков"
        chat.isBlocked -> "заблокирован"
        chat.isOnline -> "в сети"
        else -> chat.lastSeen?.let { lastSeenLabel(it) } ?: ""
    }
    // The profile avatar wins over the chat's own. Decoding is remembered per avatar value, so
    // recompositions do not decode again.
    val avatar = profile?.avatar ?: chat.avatar
    val bitmap = remember(avatar) { decodeAvatar(avatar) }

    // Полноэкранный просмотр аватара
    if (showAvatar) AvatarViewerDialog(chat.name, avatar) { showAvatar = false }

    // Диалог редактирования контакта
    if (showRename && chat.peerId != null) {
        val serverContact = st.contacts.firstOrNull { it.id == chat.peerId }
        // This state lives inside the if block. It therefore leaves composition when the dialog
        // closes, and each opening starts again from chat.name.
        var newName by remember { mutableStateOf(chat.name) }
        AlertDialog(
            onDismissRequest = { showRename = false },
            confirmButton = {
                TextButton(onClick = {
                    chat.peerId?.let { vm.renameContact(it, newName.trim()) }
                    showRename = false
                }) { Text("Сохранить") }
            },
            dismissButton = {
                if (serverContact != null) {
                    TextButton(onClick = {
                        chat.peerId?.let { vm.removeContact(it) }
                        showRename = false
                    }) { Text("Удалить из контактов") }
                } else {
                    TextButton(onClick = { vm.closeContactInfo(); showRename = false }) { Text("Отмена") }
                }
            },
            title = { Text("Изменить имя") },
            text = {
                Column {
                    OutlinedTextField(
                        value = newName,
                        onValueChange = { newName = it },
                        singleLine = true,
                        label = { Text("Имя") },
                        placeholder = { Text(chat.name) },
                    )
                    // The phone line appears only when the number is non-blank.
                    serverContact?.phone?.takeIf { it.isNotBlank() }?.let {
                        Text(it, Modifier.padding(top = 8.dp), color = capMuted(), fontSize = 13.sp)
                    }
                }
            },
        )
    }

    Box(Modifier.fillMaxSize().background(Color(0xFF08080B))) {
        AuroraBackdrop()
        // Text and Icon without an explicit color take capText inside this block.
        CompositionLocalProvider(LocalContentColor provides capText()) {
            Column(
                Modifier.fillMaxSize().statusBarsPadding().verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(Modifier.fillMaxWidth().padding(top = 12.dp)) {
                    PhotoChipButton(
                        Icons.Default.Close, "Закрыть",
                        Modifier.align(Alignment.TopStart).padding(start = 12.dp),
                    ) { vm.closeContactInfo() }
                    Box(
                        Modifier.align(Alignment.Center).size(112.dp).clip(CircleShape).clickable { showAvatar = true },
                        contentAlignment = Alignment.Center,
                    ) {
                        if (bitmap != null) {
                            Image(bitmap, chat.name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                        } else {
                            SelrezoAvatar(chat.name, chat.type, chat.isOnline, 112.dp, chat.avatar)
                        }
                    }
                }
                Spacer(Modifier.height(14.dp))
                Text(chat.name, fontSize = 24.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (subtitle.isNotEmpty()) Text(subtitle, color = capMuted(), fontSize = 14.sp)

                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    ProfileAction(Icons.Default.Chat, "Чат", onClick = { vm.closeContactInfo() })
                    // In a DM exactly one of the add and edit actions is shown, depending on
                    // isContact.
                    if (isDM && !isContact) {
                        ProfileAction(Icons.Default.PersonAdd, "В контакты", onClick = { chat.peerId?.let(addContactDirect) })
                    }
                    if (isDM && isContact) {
                        ProfileAction(Icons.Default.Edit, "Изменить", onClick = { showRename = true })
                    }
                    if (isGroup) {
                        ProfileAction(Icons.Default.GroupAdd, "Добавить", onClick = { showNewChat = true })
                    }
                    // Highlighted whenever any TTL other than 0 is set.
                    ProfileAction(
                        Icons.Default.Timer, "Таймер",
                        active = chat.disappearingTtl != 0,
                        onClick = { showDisappearing = true },
                    )
                }

                InfoCard {
                    Column {
                        InfoRow(Icons.Default.Photo, "Медиа и файлы", "${media.size}", onClick = { sharedSection = 0 })
                        InfoRow(Icons.Default.Link, "Ссылки", "$linkCount", onClick = { sharedSection = 2 })
                        InfoRow(
                            Icons.Default.Timer, "Исчезающие сообщения", ttlLabel(chat.disappearingTtl),
                            onClick = { showDisappearing = true },
                        )
                    }
                }

                if (media.isNotEmpty()) {
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Takes the last four items of the filtered list. Images and videos open
                        // the viewer, with the Boolean marking video. Files open section 1.
                        media.takeLast(4).forEach { message ->
                            Box(Modifier.clickable {
                                when (val content = message.content) {
                                    is MessageContent.Image -> viewedImage = content.uri to false
                                    is MessageContent.Video -> viewedImage = content.uri to true
                                    else -> sharedSection = 1
                                }
                            }) { MediaThumb(message.content) }
                        }
                    }
                }

                if (commonGroups.isNotEmpty()) {
                    InfoCard {
                        Column {
                            commonGroups.forEach { group ->
                                InfoRow(
                                    Icons.Default.Group, group.name,
                                    "${group.members.size} ${plural(group.members.size, "участник", "участника", "участников")}",
                                    onClick = { vm.openChat(group.id) },
                                )
                            }
                        }
                    }
                }

                if (isGroup) {
                    InfoCard {
                        Column {
                            // Members missing from contacts show their raw id and no tag.
                            chat.members.forEach { id ->
                                val member = st.contacts.firstOrNull { it.id == id }
                                InfoRow(
                                    Icons.Default.Person, member?.name ?: id, member?.subtitle(),
                                    trailing = if (member != null) { { RoleTag("контакт", SC.Teal) } } else null,
                                    onClick = {},
                                )
                            }
                        }
                    }
                }

                InfoCard {
                    Column {
                        val danger = MaterialTheme.colorScheme.error
                        InfoRow(Icons.Default.DeleteSweep, "Очистить историю", null, tint = danger, onClick = { confirm = "clear" })
                        // Block is offered only in a DM that is not already blocked.
                        if (isDM && !chat.isBlocked) {
                            InfoRow(Icons.Default.Block, "Заблокировать", null, tint = danger, onClick = { confirm = "block" })
                        }
                        // Groups and channels alike get leave instead of delete.
                        InfoRow(
                            if (isDM) Icons.Default.Delete else Icons.Default.ExitToApp,
                            if (isDM) "Удалить чат" else "Выйти из группы",
                            null, tint = danger, onClick = { confirm = "delete" },
                        )
                    }
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }

    if (showDisappearing) {
        // Seconds per option: 86400 is one day, 604800 is seven days and 7776000 is ninety. 0
        // turns the timer off and is also what leaves the Timer action inactive. These values must
        // match the cases in ttlLabel.
        val options = listOf(86400 to "24 часа", 604800 to "7 дней", 7776000 to "90 дней", 0 to "Выкл.")
        AlertDialog(
            onDismissRequest = { showDisappearing = false },
            confirmButton = { TextButton(onClick = { showDisappearing = false }) { Text("Закрыть") } },
            title = { Text("Исчезающие сообщения") },
            text = {
                Column {
                    options.forEach { (sec, label) ->
                        Row(
                            Modifier.fillMaxWidth()
                                .clickable { vm.setDisappearingTtl(sec); showDisappearing = false }
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Reads the TTL from st.activeChat so the mark follows the latest
                            // state. onClick = null makes the whole row the only tap target.
                            RadioButton(selected = st.activeChat?.disappearingTtl == sec, onClick = null)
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
            onDismissRequest = { confirm = null },
            confirmButton = {
                TextButton(onClick = {
                    when (what) {
                        "clear" -> vm.clearChat(chat.id)
                        "block" -> vm.blockChat(chat.id)
                        else -> if (isDM) vm.deleteChat(chat.id) else vm.leaveGroup(chat.id)
                    }
                    confirm = null
                }) {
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
            dismissButton = { TextButton(onClick = { confirm = null }) { Text("Отмена") } },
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

@Composable
private fun InfoCard(content: @Composable () -> Unit) {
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

@Composable
private fun InfoRow(
    icon: ImageVector,
    title: String,
    value: String?,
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
        Column(Modifier.weight(1f)) {
            Text(title, color = tint ?: capText(), fontSize = 15.5.sp)
            if (value != null) {
                Text(value, color = capMuted(), fontSize = 12.5.sp)
            }
        }
        trailing?.invoke()
    }
}

@Composable
private fun MediaThumb(content: MessageContent) {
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

@Composable
private fun NewChatAction(icon: ImageVector, label: String, onClick: () -> Unit) {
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

@Composable
fun NewChatFab(onClick: () -> Unit, modifier: Modifier = Modifier) {
    FloatingActionButton(
        onClick = onClick,
        modifier = modifier.size(60.dp),
        shape = RoundedCornerShape(18.dp),
        containerColor = SC.Violet,
        contentColor = Color.White,
        elevation = FloatingActionButtonDefaults.elevation(6.dp),
    ) {
        Icon(Icons.Default.Edit, null)
    }
}

@Composable
fun NewChatScreen(
    vm: SelrezoViewModel,
    st: UiState,
    chat: Chat? = null,
    onBack: () -> Unit = { vm.closeNewChat() },
) {
    val context = LocalContext.current
    // The starting mode is fixed on first composition, and a later change of chat does not reset
    // it. With a chat, the screen only adds members to that chat.
    var mode by remember { mutableStateOf(if (chat != null) NewChatMode.GROUP_MEMBERS else NewChatMode.PICK) }
    var searching by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    // A snapshot state list, so adding or removing a member recomposes the subtitle and the
    // button.
    val picked = remember { mutableStateListOf<String>() }
    var groupName by remember { mutableStateOf("") }

    // «Назад»: сначала закрывается поиск, затем шаг создания группы, затем сам экран.
    val back: () -> Unit = {
        when {
            searching -> {
                searching = false
                query = ""
                vm.setContactSearch("")
            }
            // Stepping back from naming keeps picked, so the chosen members survive the return to
            // selection.
            mode == NewChatMode.GROUP_NAME -> {
                mode = NewChatMode.GROUP_MEMBERS
            }
            // When an existing chat is passed, GROUP_MEMBERS is the starting step, so back leaves
            // through onBack instead of dropping to PICK. From ADD_CONTACT or a new group, back
            // returns to PICK and discards the selection.
            mode != NewChatMode.PICK && chat == null -> {
                mode = NewChatMode.PICK
                picked.clear()
                vm.setContactSearch("")
            }
            else -> onBack()
        }
    }
    BackHandler { back() }

    // Поиск на сервере — с паузой 400 мс и не короче двух символов.
    LaunchedEffect(query) {
        vm.setContactSearch(query)
        delay(400)
        if (query.trim().length >= 2) vm.searchContactByPhone()
    }

    // Members already in the chat are hidden from both contacts and global results. The set is
    // empty when a new chat is being started.
    val exclude = chat?.members?.toSet() ?: emptySet()
    val filtered = st.contacts
        .filter { it.id !in exclude }
        .filter {
            // A blank query shows every contact. Names match case-insensitively. Phones match
            // after removing spaces on both sides, so "900 12" finds "+7 900 123".
            query.isBlank() ||
                it.name.contains(query, ignoreCase = true) ||
                it.phone.replace(" ", "").contains(query.replace(" ", ""))
        }
        .sortedBy { it.name.lowercase() }
    // Global results drop anyone already in contacts, so a person is listed once, under the
    // contacts header.
    val searchResults = st.contactSearchResults.filter { found ->
        found.id !in exclude && st.contacts.none { it.id == found.id }
    }

    val title = when (mode) {
        NewChatMode.PICK -> "Выбрать контакт"
        NewChatMode.GROUP_MEMBERS -> if (chat != null) "Добавить участников" else "Новая группа"
        NewChatMode.GROUP_NAME -> "Новая группа"
        NewChatMode.ADD_CONTACT -> "Новый контакт"
    }
    val subtitle = when (mode) {
        NewChatMode.PICK ->
            "${st.contacts.size} ${plural(st.contacts.size, "контакт", "контакта", "контактов")}"
        NewChatMode.GROUP_MEMBERS ->
            if (picked.isEmpty()) "Выберите участников" else "Выбрано: ${picked.size}"
        NewChatMode.GROUP_NAME -> "Участников: ${picked.size}"
        NewChatMode.ADD_CONTACT -> "Поиск по имени или номеру"
    }

    Scaffold(
        topBar = {
            Surface(shadowElevation = 2.dp) {
                Row(
                    Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 4.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconButton(onClick = back) { Icon(Icons.Default.ArrowBack, "Назад") }
                    if (searching) {
                        TextField(
                            value = query,
                            onValueChange = { query = it },
                            modifier = Modifier.weight(1f),
                            placeholder = { Text("Поиск") },
                            singleLine = true,
                        )
                    } else {
                        Column(Modifier.weight(1f)) {
                            Text(title, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                            Text(subtitle, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        IconButton(onClick = { searching = true }) { Icon(Icons.Default.Search, "Поиск") }
                    }
                }
            }
        },
        floatingActionButton = {
            when {
                // picked.toList() passes a snapshot rather than the live state list. For an
                // existing chat the members are added and the screen closes. Otherwise the flow
                // moves to naming, with search closed and the query cleared.
                mode == NewChatMode.GROUP_MEMBERS && picked.isNotEmpty() -> NewChatFab(onClick = {
                    if (chat != null) {
                        vm.addGroupMembers(chat.id, picked.toList())
                        onBack()
                    } else {
                        mode = NewChatMode.GROUP_NAME
                        searching = false
                        query = ""
                    }
                })
                // The create button appears only for a non-blank name, and the name is trimmed
                // before use.
                mode == NewChatMode.GROUP_NAME && groupName.isNotBlank() -> NewChatFab(onClick = {
                    vm.createGroup(groupName.trim(), picked.toList())
                    onBack()
                })
            }
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            when (mode) {
                NewChatMode.PICK -> {
                    item { NewChatAction(Icons.Default.GroupAdd, "Новая группа") { mode = NewChatMode.GROUP_MEMBERS } }
                    item {
                        NewChatAction(Icons.Default.PersonAdd, "Новый контакт") {
                            mode = NewChatMode.ADD_CONTACT
                            searching = true
                        }
                    }
                    item {
                        NewChatAction(Icons.Default.Share, "Пригласить друзей") {
                            val send = Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                putExtra(Intent.EXTRA_TEXT, INVITE_TEXT)
                            }
                            // A null chooser title leaves the system default title.
                            context.startActivity(Intent.createChooser(send, null))
                        }
                    }
                    // The empty-contacts header depends on the whole contact list, not the
                    // filtered one. When a query filters every contact out, no header is shown.
                    if (st.contacts.isEmpty()) {
                        item { SectionHeader("Контактов пока нет") }
                    } else if (filtered.isNotEmpty()) {
                        item { SectionHeader("Контакты") }
                    }
                    items(filtered, key = { it.id }) { contact ->
                        PersonRow(contact, onClick = { vm.openDirectChat(contact.id); onBack() })
                    }
                    if (searchResults.isNotEmpty()) {
                        item { SectionHeader("Глобальный поиск") }
                        // The "found_" prefix keeps these keys apart from the plain ids of the
                        // contact items above. LazyColumn keys must be unique within one list.
                        items(searchResults, key = { "found_" + it.id }) { contact ->
                            PersonRow(contact, onClick = { vm.openDirectChat(contact.id); onBack() })
                        }
                    }
                }
                NewChatMode.GROUP_MEMBERS -> items(filtered, key = { it.id }) { contact ->
                    PersonRow(contact, checked = contact.id in picked, onClick = {
                        if (contact.id in picked) picked.remove(contact.id) else picked.add(contact.id)
                    })
                }
                NewChatMode.GROUP_NAME -> item {
                    OutlinedTextField(
                        value = groupName,
                        onValueChange = { groupName = it },
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        label = { Text("Название группы") },
                        singleLine = true,
                    )
                }
                NewChatMode.ADD_CONTACT -> {
                    // Uses the same two-character threshold as the server search, so shorter
                    // queries show an empty list without this message.
                    if (searchResults.isEmpty() && query.trim().length >= 2) {
                        item { SectionHeader("Никого не найдено") }
                    }
                    items(searchResults, key = { it.id }) { contact ->
                        PersonRow(contact, onClick = { vm.openDirectChat(contact.id); onBack() }) {
                            IconButton(onClick = { vm.addContactDirect(contact.id) }) {
                                Icon(Icons.Default.PersonAdd, "Добавить")
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun PersonRow(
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
            // Only the exact status "online" is shown as online.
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
            Text(
                dto.subtitle(),
                color = if (dto.status == "online") SC.Green else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        trailing()
    }
}

@Composable
private fun PhotoChipButton(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) {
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

@Composable
private fun ProfileAction(icon: ImageVector, label: String, active: Boolean = false, onClick: () -> Unit) {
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

@Composable
private fun RoleTag(text: String, color: Color) {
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

@Composable
private fun SectionHeader(text: String) {
    Text(
        text,
        Modifier.padding(start = 18.dp, top = 14.dp, end = 18.dp, bottom = 6.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
    )
}

/**
 * Picks the Russian plural form from the last digits. 1, 21 and 101 take one; 2–4 and 22–24 take
 * few; 0, 5–20 and 25 take many. The mod100 checks send 11 and 12–14 to many despite their last
 * digit. Negative counts fall to many, since Kotlin's % keeps the sign.
 */
private fun plural(n: Int, one: String, few: String, many: String): String {
    val mod10 = n % 10
    val mod100 = n % 100
    return when {
        mod10 == 1 && mod100 != 11 -> one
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
    val context = LocalContext.current
    val pending = remember { mutableStateOf<String?>(null) }
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) {
        pending.value?.let { vm.addContactDirect(it) }
        // Cleared after use so a later permission result cannot add the same address a second
        // time.
        pending.value = null
    }
    // Keyed on context, vm and launcher, so callers get the same lambda until one of these
    // changes.
    return remember(context, vm, launcher) {
        { address: String ->
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                vm.addContactDirect(address)
            } else {
                // The address is kept in state until the permission dialog returns, because the
                // launcher callback receives only the grant result.
                pending.value = address
                launcher.launch(Manifest.permission.READ_CONTACTS)
            }
        }
    }
}

/** Подзаголовок строки контакта: «в сети», иначе био, иначе время последнего визита или номер. */
private fun ServerContactDto.subtitle(): String {
    if (status == "online") return "в сети"
    // A blank bio is skipped in favour of last seen, then phone.
    val last = bio.takeIf { it.isNotBlank() }
        ?: lastSeen?.toLong()?.let { lastSeenLabel(it) }
        ?: phone
    return last
}

/** Подпись TTL исчезающих сообщений (в секундах). */
private fun ttlLabel(sec: Int): String = when (sec) {
    0 -> "Выкл."
    86400 -> "24 часа"
    7 * 86400 -> "7 дней"
    90 * 86400 -> "90 дней"
    else -> if (sec % 86400 == 0) "${sec / 86400} дн." else "${sec / 3600} ч."
}
