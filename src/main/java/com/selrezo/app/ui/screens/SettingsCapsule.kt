/*
 * Builds the settings screen: a searchable home of grouped entries, a page for each settings
 * section, and a confirmation dialog for deleting the account. SettingsScreen collects the view
 * model's state and reads settingsSection from it. A null section renders SettingsHome; any other
 * value renders SettingsSectionPage with list content picked by a when over SettingsTab. Row taps
 * go through small top-level functions and internal objects that either call the view model
 * (openSettings, setTheme, setSelrezoWake, deleteAccountForever) or flip a MutableState. The
 * search text, delete flag, delete text and theme-picker flag are created with remember by the
 * composable that owns them and passed down to those handlers, so they keep their values across
 * recomposition.
 */
package com.selrezo.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.DataUsage
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Wallpaper
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.selrezo.app.ui.capsule.AuroraBackdrop
import com.selrezo.app.ui.capsule.Cap
import com.selrezo.app.ui.capsule.GlassIconButton
import com.selrezo.app.ui.capsule.capDark
import com.selrezo.app.ui.capsule.capMuted
import com.selrezo.app.ui.capsule.capText
import com.selrezo.app.ui.capsule.pressable
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.SettingsTab
import com.selrezo.app.viewmodel.ThemeMode
import com.selrezo.app.viewmodel.UiState

/**
 * Draws one settings row: a tinted icon tile, a title with an optional subtitle, and a trailing
 * Switch or chevron. A row counts as a switch row only when value and onToggle are both non-null.
 * If only one of them is set, it falls back to a plain row with a chevron that runs onClick.
 */
@Composable
internal fun CapSettingsRow(
    icon: ImageVector,
    tint: Color,
    title: String,
    sub: String,
    value: Boolean?,
    onToggle: ((Boolean) -> Unit)?,
    onClick: () -> Unit,
) {
    // Switch rows toggle on tap; all other rows run onClick
    val press = if (value != null && onToggle != null) {
        // A tap anywhere on a switch row goes to toggleRowValue, which sends the opposite of the
        // current value: value=false sends true. Role.Switch is passed to pressable with the
        // title.
        Modifier.pressable({ toggleRowValue(onToggle, value) }, title, Role.Switch)
    } else {
        // Non-switch rows give pressable only onClick and the title, with no role, so onClick is
        // the only action such a row has.
        Modifier.pressable(onClick, title)
    }
    Row(
        modifier = Modifier.fillMaxWidth()
            .then(press)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 34dp tile holds the tint at 35% alpha behind an 18dp icon drawn in capText(). The
        // icon's content description is null, and the title is passed to pressable instead.
        Box(
            modifier = Modifier.size(34.dp).clip(RoundedCornerShape(12.dp)).background(tint.copy(alpha = 0.35f)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, tint = capText(), modifier = Modifier.size(18.dp)) }
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column all the width left between the tile and the trailing
        // control, so the switch or chevron keeps its place at the end.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = capText(), fontSize = 15.sp)
            // A subtitle that is empty or only whitespace is not drawn, so the row is just the
            // title line. Longer subtitles stop at two lines and end with an ellipsis.
            if (sub.isNotBlank()) Text(sub, color = capMuted(), fontSize = 12.5.sp,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        if (value != null && onToggle != null) {
            // The Switch gets the same onToggle as the row, so tapping the switch and tapping the
            // row both end in onToggle with the flipped value.
            Switch(checked = value, onCheckedChange = onToggle, colors = SwitchDefaults.colors(
                checkedThumbColor = Cap.GoldInk, checkedTrackColor = Cap.Gold))
        } else {
            // Non-switch rows show a chevron in the muted colour at 70% alpha.
            Icon(Icons.Default.ChevronRight, null, tint = capMuted().copy(alpha = 0.7f),
                modifier = Modifier.size(18.dp))
        }
    }
}

@Composable
private fun GroupLabel(text: String) {
    // The heading colour is chosen on every composition: Cap.Gold when capDark() is true,
    // Cap.GoldDeep otherwise.
    Text(text, color = if (capDark()) Cap.Gold else Cap.GoldDeep,
        fontSize = 14.sp, fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(top = 4.dp, bottom = 10.dp))
}

/**
 * Rebuilds the four entry groups on each composition from the current state. It filters the groups
 * by the search query and lists the survivors below the actions, profile and search items.
 */
@Composable
private fun SettingsHome(model: SelrezoViewModel, state: UiState) {
    val context = LocalContext.current
    // The search text lives in a MutableState so SettingsHomeSearchItem can write to it while this
    // composable reads it through the delegate below.
    val searchState = remember { mutableStateOf("") }
    val search by searchState
    // If the permission is denied, nothing is called. The switch reads state.selrezoWake, so it
    // stays off.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) model.setSelrezoWake(true)
    }
    // Turning the wake word on needs the microphone permission first
    val onWakeToggle: (Boolean) -> Unit = { on -> onCapsuleToggle(model, context, micPermission, on) }
    // The invite entry uses this composition's context to start the share chooser through
    // onCapsuleOpenClick.
    val invite: () -> Unit = { onCapsuleOpenClick(context) }
    // Each group is a Triple of title, optional accent colour and entries; only the Сафия group
    // passes an accent. Group titles also make up the LazyColumn keys below, so two groups must
    // not share a title. The wake-word entry is the only switch row, and both its subtitle and its
    // value read state.selrezoWake.
    val groups = listOf(
        Triple("Я", null, listOf(
            Item(Icons.Default.Person, Cap.Gold, "Профиль", "Имя, фото, о себе",
                "имя фото профиль") { openProfileSettings(model) },
            Item(Icons.Default.Key, Color(0xFF5A6EB4), "Аккаунт и вход", "Облачный пароль, выход, удаление",
                "пароль 2fa безопасность выйти удалить номер") { openSecuritySettings(model) },
            Item(Icons.Default.Lock, Cap.Teal, "Приватность", "Кто видит вас в сети, фото, заблокированные",
                "в сети фото сведения блок шифрование") { openPrivacySettings(model) },
            Item(Icons.Default.Star, Cap.GoldDeep, "Избранное", "Сохранённые сообщения",
                "избранные сохранённые") { openFavorites(model) },
        )),
        Triple("Сафия", Cap.Gold, listOf(
            Item(Icons.Default.Mic, Cap.Teal, "Отклик на «Сафия»",
                if (state.selrezoWake) "Слушает, даже когда экран выключен" else "Выключено",
                "сафия голос слово пробуждение микрофон", value = state.selrezoWake,
                onToggle = onWakeToggle),
            Item(Icons.Default.Language, Cap.GoldDeep, "Язык", state.lang.nativeName,
                "язык language забон голос") { openLanguageSettings(model) },
        )),
        Triple("Устройство", null, listOf(
            Item(Icons.Default.Wallpaper, Cap.Teal, "Фон и оформление",
                when (state.themeMode) { ThemeMode.LIGHT -> "Светлое"; ThemeMode.DARK -> "Тёмное"; else -> "Как в системе" },
                "тема тёмная светлая обои фон шрифт папки",
                onClick = { openChatsSettings(model) }),
            Item(Icons.Default.Notifications, Color(0xFF5A6EB4), "Уведомления",
                "Звуки сообщений и звонков", "звук вибрация не беспокоить",
                onClick = { openNotifySettings(model) }),
            Item(Icons.Default.DataUsage, Cap.Ruby, "Память и сеть", "Автозагрузка медиа, трафик",
                "трафик энергия батарея кэш память", onClick = { openEnergySettings(model) }),
            Item(Icons.Default.Devices, Color(0xFF8F8574), "Связанные устройства", "Где выполнен вход",
                "сеансы компьютер веб телефон", onClick = { openDevicesSettings(model) }),
        )),
        Triple("Ещё", null, listOf(
            Item(Icons.AutoMirrored.Filled.HelpOutline, Color(0xFF8F8574), "Помощь", "Вопросы, связаться с нами",
                "помощь вопросы поддержка отзыв", onClick = { openHelpSettings(model) }),
            Item(Icons.Default.Group, Cap.GoldDeep, "Пригласить друга", "Ссылка на Selrezo",
                "пригласить друг ссылка", onClick = { onItemClick(invite) }),
        )),
    )
    // The query is trimmed and lowercased once. For example, "  Язык " becomes "язык", which
    // matchesQuery then looks for in the lowercased title and subtitle and in the keys as written.
    val q = search.trim().lowercase()
    // One predicate serves both the per-group filter and the "nothing found" check, so the two
    // always agree.
    val matches = { item: Item -> matchesQuery(q, item) }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        AuroraBackdrop()
        LazyColumn(
            modifier = Modifier.fillMaxSize().statusBarsPadding(),
            contentPadding = PaddingValues(start = 18.dp, end = 18.dp, top = 8.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The first three list items have no key and are shown whatever the query holds.
            item { SettingsHomeActionsItem(model) }
            item { SettingsHomeProfileItem(model, state) }
            item { SettingsHomeSearchItem(searchState) }
            // A group whose entries all fail the filter drops both its label and its card, so no
            // empty heading is left behind.
            groups.forEach { (title, accent, items) ->
                val visible = items.filter(matches)
                if (visible.isNotEmpty()) {
                    // Keys built from the group title keep each label and card tied to its group
                    // as groups appear and disappear while the user types.
                    item(key = "g_$title") { SettingsHomeSectionLabelItem(title) }
                    item(key = "c_$title") {
                        // Matching entries are copied into SettingsHomeItem values.
                        // SettingsHomeRowsSection returns a function that is called at once with
                        // the item scope as its receiver.
                        SettingsHomeRowsSection(accent, visible.map {
                            SettingsHomeItem(it.icon, it.tint, it.title, it.subtitle, it.keys, it.value, it.onToggle, it.onClick)
                        })(this)
                    }
                }
            }
            // The message shows only when a non-empty query hides every entry. An empty q makes
            // matchesQuery accept everything, so the message cannot show then.
            if (q.isNotEmpty() && groups.none { (_, _, items) -> items.any(matches) }) {
                item {
                    Text("Ничего не найдено", color = capMuted(), fontSize = 14.sp,
                        modifier = Modifier.padding(top = 24.dp))
                }
            }
        }
    }
}

/**
 * Entry point of the settings screen. It collects the view model's state and shows the home or one
 * section page, with the delete dialog on top. The dialog flag and the typed text are remembered
 * here, above both branches. That way the delete row, SecurityTabItem and the dialog drawn after
 * the page all share them.
 */
@Composable
fun SettingsScreen(vm: SelrezoViewModel) {
    // The State object itself, not its value, is handed to the section items so they can read the
    // latest state on their own.
    val stateHolder = vm.state.collectAsState()
    val state by stateHolder
    val showDeleteState = remember { mutableStateOf(false) }
    var showDelete by showDeleteState
    val deleteTextState = remember { mutableStateOf("") }
    var deleteText by deleteTextState
    // The section is read once per composition, and both onBack and the BackHandler below capture
    // this value.
    val section = state.settingsSection
    // Back from the wallpaper page returns to the appearance section
    val onBack: () -> Unit = {
        if (section == SettingsTab.WALLPAPER) vm.openSettings(SettingsTab.CHATS) else vm.closeSettingsSection()
    }
    // System back is caught only while a section page is open. On the home the handler is
    // disabled, so back goes to whatever handles it further up. Both back paths run the same
    // onBack through onBackClick.
    BackHandler(enabled = section != null) { onBackClick(onBack) }
    if (section == null) {
        SettingsHome(vm, state)
    } else {
        SettingsSectionPage(sectionTitle(section), onBack) {
            when (section) {
                // The WALLPAPER page shows the theme picker followed by the wallpaper section. It
                // is the only section whose back goes to CHATS.
                SettingsTab.WALLPAPER -> {
                    item { ThemePicker(state, vm) }
                    item { Spacer(Modifier.height(12.dp)) }
                    // Most section helpers return a function that is called right away with the
                    // item scope as its receiver, the same pattern used in the branches below.
                    item { SettingsScreenWallpaperSection(vm, stateHolder)(this) }
                }
                SettingsTab.PROFILE -> {
                    // The profile page repeats the favorites row that the home's "Я" group also
                    // shows.
                    item { ProfileTabItem(vm, stateHolder)(this) }
                    item { Spacer(Modifier.height(12.dp)) }
                    item {
                        SCard {
                            CapSettingsRow(Icons.Default.Star, Cap.GoldDeep, "Избранное", "Сохранённые сообщения",
                                null, null) { vm.openFavorites() }
                        }
                    }
                }
                SettingsTab.SECURITY -> {
                    // showDeleteState is passed to SecurityTabItem, so it shares the same dialog
                    // flag as the delete row below.
                    item { SecurityTabItem(vm, stateHolder, showDeleteState)(this) }
                    item { Spacer(Modifier.height(12.dp)) }
                    item {
                        SCard {
                            CapSettingsRow(Icons.Default.Devices, Color(0xFF8F8574), "Связанные устройства",
                                "Где выполнен вход", null, null) { OpenDevicesAction.onClick(vm) }
                            // The empty subtitle leaves just the title line. The tap only sets
                            // showDeleteState, and the dialog appears on the next composition.
                            CapSettingsRow(Icons.Default.Key, Cap.Ruby, "Удалить аккаунт", "", null, null) {
                                DeleteAccountAsk.requestDelete(showDeleteState)
                            }
                        }
                    }
                }
                SettingsTab.PRIVACY -> {
                    item {
                        SCard {
                            Text("Кто видит вас в сети, фото, заблокированные", color = capMuted(), fontSize = 13.sp)
                        }
                    }
                    item { Spacer(Modifier.height(12.dp)) }
                    item { PrivacyTabItem(vm, stateHolder)(this) }
                }
                // The CHATS page links on to WALLPAPER, FOLDERS and BACKUP. Only WALLPAPER has a
                // back route to CHATS; FOLDERS and BACKUP go back through closeSettingsSection.
                SettingsTab.CHATS -> {
                    item { GroupLabel("Тема") }
                    item {
                        SCard {
                            CapSettingsRow(Icons.Default.Wallpaper, Cap.Teal, "Тема и обои", "", null, null) {
                                vm.openSettings(SettingsTab.WALLPAPER)
                            }
                        }
                    }
                    item { Spacer(Modifier.height(12.dp)) }
                    // ChatsTabLambda sits between the theme link and the folder, backup and
                    // favorites links.
                    item { ChatsTabLambda(vm, stateHolder)(this) }
                    item { Spacer(Modifier.height(6.dp)) }
                    item { GroupLabel("Чаты") }
                    item {
                        SCard {
                            CapSettingsRow(Icons.Default.Group, Cap.GoldDeep, "Папки чатов", "", null, null) {
                                vm.openSettings(SettingsTab.FOLDERS)
                            }
                        }
                    }
                    item { Spacer(Modifier.height(6.dp)) }
                    item { GroupLabel("Резервное копирование") }
                    item {
                        SCard {
                            CapSettingsRow(Icons.Default.DataUsage, Cap.Ruby, "Резервная копия чатов", "", null, null) {
                                vm.openSettings(SettingsTab.BACKUP)
                            }
                        }
                    }
                    item { Spacer(Modifier.height(6.dp)) }
                    item { GroupLabel("Избранное") }
                    item {
                        SCard {
                            CapSettingsRow(Icons.Default.Star, Cap.GoldDeep, "Избранное", "Сохранённые сообщения",
                                null, null) { vm.openFavorites() }
                        }
                    }
                }
                SettingsTab.NOTIFY -> {
                    item {
                        SCard {
                            Text("Звуки сообщений и звонков", color = capMuted(), fontSize = 13.sp)
                        }
                    }
                    item { Spacer(Modifier.height(12.dp)) }
                    item { NotifyTabLambda(vm, stateHolder)(this) }
                }
                // ENERGY and TOOLS share one branch and one title. Everything above the last item
                // is the same, and the "Автозагрузка медиа" row opens TOOLS, so on the TOOLS page
                // it reopens the page already shown.
                SettingsTab.ENERGY, SettingsTab.TOOLS -> {
                    item { GroupLabel("Сеть") }
                    item {
                        SCard {
                            CapSettingsRow(Icons.Default.DataUsage, Cap.Ruby, "Автозагрузка медиа", "", null, null) {
                                vm.openSettings(SettingsTab.TOOLS)
                            }
                        }
                    }
                    item { GroupLabel("Память") }
                    item {
                        SCard {
                            Text("Кэш медиа очищается автоматически", color = capMuted(), fontSize = 13.sp)
                        }
                    }
                    item { Spacer(Modifier.height(12.dp)) }
                    // On TOOLS the last item is the tools section, built from the state holder
                    // alone. On ENERGY it is the energy section, which also gets the view model.
                    if (section == SettingsTab.TOOLS) item { SettingsScreenToolsSection(stateHolder)(this) }
                    else item { SettingsScreenEnergySection(vm, stateHolder)(this) }
                }
                SettingsTab.DEVICES -> {
                    item { SettingsScreenDevicesSection(vm, stateHolder)(this) }
                }
                SettingsTab.LANGUAGE -> {
                    item {
                        SCard {
                            // This row has an empty onClick, so a tap does nothing. It shows the
                            // current language's native name above the language section.
                            CapSettingsRow(Icons.Default.Language, Cap.GoldDeep, "Язык приложения",
                                state.lang.nativeName, null, null) {}
                        }
                    }
                    item { SettingsScreenLanguageSection(vm, stateHolder)(this) }
                }
                SettingsTab.HELP -> {
                    item {
                        SCard {
                            Text("Помощь", color = capText(), fontWeight = FontWeight.Bold, fontSize = 15.sp)
                            Text("Вопросы, связаться с нами", color = capMuted(), fontSize = 12.5.sp)
                        }
                    }
                    item { Spacer(Modifier.height(12.dp)) }
                    // HelpTabItem takes the item scope directly instead of returning a function to
                    // call.
                    item { HelpTabItem(this) }
                }
                SettingsTab.BACKUP -> {
                    item {
                        SCard {
                            Text("Резервная копия чатов", color = capMuted(), fontSize = 13.sp)
                        }
                    }
                    item { Spacer(Modifier.height(12.dp)) }
                    item { BackupTabLambda(vm, stateHolder)(this) }
                }
                SettingsTab.FOLDERS -> {
                    item {
                        SCard {
                            Text("Папки чатов", color = capMuted(), fontSize = 13.sp)
                        }
                    }
                    item { Spacer(Modifier.height(12.dp)) }
                    item { FoldersTabLambda(vm, stateHolder)(this) }
                }
                else -> {}
            }
        }
    }

    // The dialog is drawn outside the home/section branch, so it stays over whichever page is
    // showing for as long as showDelete is true.
    if (showDelete) {
        // Dismissing and Отмена both only clear the flag. The typed text stays in deleteTextState
        // and shows again the next time the dialog opens.
        AlertDialog(
            onDismissRequest = { DeleteAccountDismiss.dismissDeleteDialog(showDeleteState) },
            title = { Text("Удалить аккаунт?", color = capText()) },
            text = {
                Column {
                    Text(
                        "Это действие невозможно отменить. Будут удалены все сообщения, медиа и данные аккаунта Selrezo.",
                        color = capMuted(),
                        fontSize = 13.sp,
                    )
                    Spacer(Modifier.height(8.dp))
                    // Each edit goes through DeleteTextChange into deleteTextState, which
                    // confirmDelete reads when the red button is pressed.
                    OutlinedTextField(
                        value = deleteText,
                        onValueChange = { DeleteTextChange.onTextChange(deleteTextState, it) },
                        label = { Text("Напишите УДАЛИТЬ") },
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { DeleteAccountConfirm.confirmDelete(vm, showDeleteState, deleteTextState) },
                    colors = ButtonDefaults.textButtonColors(contentColor = Cap.Ruby),
                ) { Text("Удалить навсегда", fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { DeleteAccountDismiss.dismissDeleteDialog(showDeleteState) }) { Text("Отмена", color = capText()) }
            },
        )
    }
}

/**
 * Shared frame for every section page: the backdrop, a header with a back button and title, then a
 * LazyColumn filled by the caller's content block.
 */
@Composable
private fun SettingsSectionPage(
    title: String,
    onBack: () -> Unit,
    content: LazyListScope.() -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        AuroraBackdrop()
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The header's back button and the system back in SettingsScreen call the same
                // onBack, so both go to the same place.
                GlassIconButton(Icons.AutoMirrored.Filled.ArrowBack, "Назад", onBack, Modifier, 40.dp)
                Text(
                    title,
                    modifier = Modifier.padding(start = 14.dp),
                    color = capText(),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The list fills the space below the header inside the column, so the list scrolls
            // while the header stays in place.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 28.dp),
                content = content,
            )
        }
    }
}

/**
 * A row showing the current theme that opens a dialog of radio options; picking an option applies
 * it and closes the dialog.
 */
@Composable
private fun ThemePicker(
    state: UiState,
    model: SelrezoViewModel,
) {
    // The picker's open flag belongs to this composable alone; the view model only learns of the
    // mode that is picked.
    val pickerState = remember { mutableStateOf(false) }
    var showPicker by pickerState
    val themeMode = state.themeMode
    // Any mode other than LIGHT and DARK shows as "Как в системе". The dialog below maps each
    // option's label the same way.
    val label = when (themeMode) {
        ThemeMode.LIGHT -> "Светлая"
        ThemeMode.DARK -> "Тёмная"
        else -> "Как в системе"
    }
    SCard {
        CapSettingsRow(Icons.Default.Wallpaper, Cap.Teal, "Тема", label, null, null) { ThemePickerOpen.openPicker(pickerState) }
    }
    if (showPicker) {
        AlertDialog(
            onDismissRequest = { ThemePickerClose.closePicker(pickerState) },
            confirmButton = {
                TextButton(onClick = { ThemePickerClose.closePicker(pickerState) }) { Text("Закрыть", color = capText()) }
            },
            title = { Text("Тема дизайна", color = capText()) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(0.dp)) {
                    // One row is drawn per ThemeMode value, in declaration order. The current mode
                    // gets a checked radio and a bold label.
                    ThemeMode.values().forEach { mode ->
                        val lbl = when (mode) {
                            ThemeMode.LIGHT -> "Светлая"
                            ThemeMode.DARK -> "Тёмная"
                            else -> "Как в системе"
                        }
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.fillMaxWidth()
                                .clickable {
                                    // Tapping the row or its radio both apply the mode and close
                                    // the dialog, so there is no separate confirm step.
                                    ThemeOptionSelect.onThemeOptionClick(model, mode, pickerState)
                                }
                                .padding(vertical = 10.dp, horizontal = 8.dp),
                        ) {
                            RadioButton(
                                selected = state.themeMode == mode,
                                onClick = { ThemeOptionSelect.onThemeRadioClick(model, mode, pickerState) },
                            )
                            Text(
                                lbl,
                                color = capText(),
                                fontSize = 14.sp,
                                fontWeight = if (state.themeMode == mode) FontWeight.Bold else FontWeight.Normal,
                                modifier = Modifier.padding(start = 4.dp),
                            )
                        }
                    }
                }
            },
        )
    }
}

/** A theme choice in [ThemePicker]: the row and its radio button (also called by ThemeOptionAction). */
internal object ThemeOptionSelect {
    /**
     * Sets the theme on the view model first, then clears the picker flag, so the dialog closes in
     * the same recomposition that shows the new theme.
     */
    @JvmStatic fun onThemeOptionClick(model: SelrezoViewModel, mode: ThemeMode, picker: MutableState<Boolean>): Any {
        model.setTheme(mode)
        picker.value = false
        return Unit
    }

    /**
     * The radio button reuses the row action, so both taps behave the same.
     */
    @JvmStatic fun onThemeRadioClick(model: SelrezoViewModel, mode: ThemeMode, picker: MutableState<Boolean>): Any =
        onThemeOptionClick(model, mode, picker)
}

/** The theme row opens the picker; closing it (dismiss or "Закрыть") hides it (also called by StateActionThunk). */
internal object ThemePickerOpen {
    /**
     * Only sets the flag; ThemePicker draws the dialog when it next reads it.
     */
    @JvmStatic fun openPicker(picker: MutableState<Boolean>): Any = run { picker.value = true }
}

internal object ThemePickerClose {
    /**
     * Both the dialog's dismiss and its "Закрыть" button end here, and neither changes the theme.
     */
    @JvmStatic fun closePicker(picker: MutableState<Boolean>): Any = run { picker.value = false }
}

// The delete-account dialog's actions (also called by StateActionThunk and ViewModelClickThunk).
internal object DeleteAccountAsk {
    /** Only raises the flag; the dialog itself is drawn after the section page. */
    @JvmStatic fun requestDelete(showDelete: MutableState<Boolean>): Any = run { showDelete.value = true }
}

internal object DeleteAccountDismiss {
    /**
     * Used by both the dialog's dismiss and the Отмена button; it leaves the typed text alone.
     */
    @JvmStatic fun dismissDeleteDialog(showDelete: MutableState<Boolean>): Any = run { showDelete.value = false }
}

internal object DeleteAccountConfirm {
    /**
     * Closes the dialog first, whatever is typed. It then compares the text, trimmed and ignoring
     * case, with УДАЛИТЬ: " удалить " passes and deletes the account, while "удалит" only shows a
     * hint through notify. The text state is not cleared here, and the result of whichever view
     * model call ran is returned.
     */
    @JvmStatic fun confirmDelete(vm: SelrezoViewModel, showDelete: MutableState<Boolean>, deleteText: MutableState<String>): Any {
        showDelete.value = false
        return if (readCapsuleState(deleteText).trim().equals("УДАЛИТЬ", ignoreCase = true)) {
            vm.deleteAccountForever()
        } else {
            vm.notify("Для подтверждения напишите УДАЛИТЬ")
        }
    }
}

/** The delete dialog's typed text and its flag (also read through StateGetterDelegate). */
fun readCapsuleState(state: MutableState<String>): String = state.value
/**
 * Returns the flag's current value at the moment of the call.
 */
fun readCapsuleFlag(state: MutableState<Boolean>): Boolean = state.value

/** A row's action and the section page's back (ActionCallback). */
fun onItemClick(action: () -> Unit): Any = action()
/**
 * Runs the given back action; SettingsScreen's BackHandler routes through here.
 */
fun onBackClick(action: () -> Unit): Any = action()

/** Shares a plain-text invitation through the system chooser, so the user picks the receiving app (ContextActionDelegate). */
fun onCapsuleOpenClick(context: Context): Any =
        context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
            // The invite is sent as text/plain with the message in EXTRA_TEXT, the extra that
            // ACTION_SEND receivers read.
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, "Давай общаться в Selrezo — мессенджер со звонками и ИИ-ассистентом: https://messenger.example")
        }, "Пригласить друга"))

// The home's entries (also called by SettingsSectionAction and ViewModelClickHandler).
fun openProfileSettings(vm: SelrezoViewModel): Any = vm.openSettings(SettingsTab.PROFILE)
/**
 * Each home entry maps to one SettingsTab through vm.openSettings.
 */
fun openSecuritySettings(vm: SelrezoViewModel): Any = vm.openSettings(SettingsTab.SECURITY)
fun openPrivacySettings(vm: SelrezoViewModel): Any = vm.openSettings(SettingsTab.PRIVACY)
/**
 * Favorites is not a SettingsTab, so this goes through vm.openFavorites instead of openSettings.
 */
fun openFavorites(vm: SelrezoViewModel): Any = vm.openFavorites()
fun openLanguageSettings(vm: SelrezoViewModel): Any = vm.openSettings(SettingsTab.LANGUAGE)
fun openChatsSettings(vm: SelrezoViewModel): Any = vm.openSettings(SettingsTab.CHATS)
fun openNotifySettings(vm: SelrezoViewModel): Any = vm.openSettings(SettingsTab.NOTIFY)
fun openEnergySettings(vm: SelrezoViewModel): Any = vm.openSettings(SettingsTab.ENERGY)
fun openDevicesSettings(vm: SelrezoViewModel): Any = vm.openSettings(SettingsTab.DEVICES)
fun openHelpSettings(vm: SelrezoViewModel): Any = vm.openSettings(SettingsTab.HELP)

/** Opens a section (SettingsTabAction). */
fun selectSettingsTab(vm: SelrezoViewModel, tab: SettingsTab): Any = vm.openSettings(tab)

/**
 * Header title for each section page. ENERGY and TOOLS share a title, and any tab not listed falls
 * back to its enum name.
 */
private fun sectionTitle(t: SettingsTab): String = when (t) {
    SettingsTab.WALLPAPER -> "Тема и обои"
    SettingsTab.PROFILE -> "Профиль"
    SettingsTab.SECURITY -> "Аккаунт и вход"
    SettingsTab.PRIVACY -> "Приватность"
    SettingsTab.CHATS -> "Фон и оформление"
    SettingsTab.NOTIFY -> "Уведомления"
    SettingsTab.ENERGY, SettingsTab.TOOLS -> "Память и сеть"
    SettingsTab.DEVICES -> "Связанные устройства"
    SettingsTab.LANGUAGE -> "Язык приложения"
    SettingsTab.HELP -> "Помощь"
    SettingsTab.BACKUP -> "Резервная копия чатов"
    SettingsTab.FOLDERS -> "Папки чатов"
    else -> t.name
}

// Settings entry; value and onToggle are set only for switch rows, keys are extra search words
data class SettingsHomeEntry(
    val icon: ImageVector, val tint: Color, val title: String, val subtitle: String,
    val keys: String, val value: Boolean? = null,
    val onToggle: ((Boolean) -> Unit)? = null, val onClick: () -> Unit = {},
)
/**
 * The short alias keeps the entry lists in SettingsHome compact; it is private to this file.
 */
private typealias Item = SettingsHomeEntry

/** The home search: [q] (trimmed, lowercased) matches an item's title, subtitle or keys (Java SingleValueCallback). */
fun matchesQuery(q: String, item: Item): Boolean =
    q.isEmpty() || item.title.lowercase().contains(q) ||
        item.subtitle.lowercase().contains(q) || item.keys.contains(q)
/** Restart slot of ComposableSlotRenderer. */
@Composable fun renderSettingsScreen(vm: SelrezoViewModel, index: Int): Any = SettingsScreen(vm)
/** A group label as a restart slot (StringComposable). */
@Composable fun recomposeTitle(text: String, changed: Int): Any = GroupLabel(text)

/** The wake-word switch of the home: on needs the microphone first, else the launcher asks for it (ScreenActionDelegate). */
fun onCapsuleToggle(vm: SelrezoViewModel, context: Context, micPermission: ManagedActivityResultLauncher<String, Boolean>, on: Boolean): Any = when {
    // Turning the wake word off needs no permission and goes straight to the view model.
    !on -> vm.setSelrezoWake(false)
    // If RECORD_AUDIO is already granted, the wake word turns on at once. Otherwise the launcher
    // asks, and the callback in SettingsHome turns it on only when the permission is granted.
    ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED -> vm.setSelrezoWake(true)
    else -> micPermission.launch(Manifest.permission.RECORD_AUDIO)
}

/** A switch row's tap: the switch's other value (ScreenActionCallback). */
fun toggleRowValue(onToggle: (Boolean) -> Unit, value: Boolean): Any = onToggle(!value)

/** A section page as a restart slot (ComposableContent). */
@Composable fun recomposeSettingsEntry(title: String, onBack: () -> Unit, content: LazyListScope.() -> Unit, changed: Int): Any =
    SettingsSectionPage(title, onBack, content)

// The home header's back and QR buttons and its search field (ViewModelClickHandler, QueryChangeHandler).
internal object SettingsCloseAction {
    // Closes the whole settings screen, unlike closeSettingsSection, which SettingsScreen's back
    // uses on section pages.
    @JvmStatic fun onClick(vm: SelrezoViewModel): Any = vm.closeSettings()
}

internal object QrDialogToggle {
    /**
     * Sets the view model's qrOpen state directly; onDismiss below clears it.
     */
    @JvmStatic fun onShow(vm: SelrezoViewModel): Any = run { vm.qrOpen.value = true }
    @JvmStatic fun onDismiss(vm: SelrezoViewModel): Any = run { vm.qrOpen.value = false }
}

internal object SettingsSearchChange {
    /**
     * Stores each edit of the search field; SettingsHome trims and lowercases it only when
     * filtering.
     */
    @JvmStatic fun onQueryChange(query: MutableState<String>, text: String): Any = run { query.value = text }
}

/** The security page's "Связанные устройства" row (ViewModelClickHandler). */
internal object OpenDevicesAction {
    /**
     * Goes to the same tab as openDevicesSettings on the home.
     */
    @JvmStatic fun onClick(vm: SelrezoViewModel): Any = vm.openSettings(SettingsTab.DEVICES)
}

/** The delete dialog's text field (QueryChangeHandler). */
internal object DeleteTextChange {
    /**
     * Replaces the stored text with the whole new field value on every edit.
     */
    @JvmStatic fun onTextChange(deleteText: MutableState<String>, text: String): Any = run { deleteText.value = text }
}
