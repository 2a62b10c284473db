/*
 * Renders the voice assistant's heads-up screen and routes its taps to a SelrezoViewModel. The
 * composable reads screen state, the chat list and the clock from the view model, and the voice
 * phase, level, spectrum, status and last reply from VoiceBus. Those values drive the reactor, the
 * telemetry columns and the note card. Taps go through the @JvmStatic helpers in
 * SelrezoHudActions, WakeSwitchAction and DrivingSwitchAction, which return Any so Java callers
 * can use them. For a camera photo, the permission check comes first, then a cache-file URI is
 * stored in saveable state, then TakePicture runs, and its result callback reads that stored URI
 * back before calling askAboutPhoto.
 */
package com.selrezo.app.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selrezo.app.assistant.VoiceBus
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.ui.capsule.GlassIconButton
import com.selrezo.app.viewmodel.SelrezoViewModel
import java.io.File

// The holographic assistant screen.
@Composable
fun SelrezoHudScreen(
    hint: String,
    onMic: () -> Unit,
    onSend: (String) -> Unit,
    note: String? = null,
    onClose: (() -> Unit)? = null,
    vm: SelrezoViewModel = viewModel(),
) {
    // Reading .value inside composition subscribes the screen, so any new state object recomposes
    // the whole HUD.
    val st = vm.state.collectAsState().value
    val chats by vm.chats.collectAsState()
    // The Selrezo (AI) chat, if there is one.
    val aiChat = chats.firstOrNull { it.type == ChatType.AI }
    // Always 0 when there is no AI chat; otherwise the view model's unread count for that one
    // chat, so other chats never add to it.
    val unreadChats = simpleCount(aiChat, vm)
    val battery = st.batteryLevel
    val clock by vm.clock.collectAsState()

    // Captured here because onMicLongPress runs later, outside composition, where
    // CompositionLocals cannot be read.
    val haptic = LocalHapticFeedback.current
    // We are already inside SelrezoMicPicker (wrapping this screen), so the
    // action is launched directly.
    val withMic: (() -> Unit) -> Unit = { action -> action() }

    // The State object is kept as well as its delegated value because WakeRowContent takes the
    // State itself, while SelrezoHud only needs the current phase.
    val phaseState = VoiceBus.phase.collectAsState()
    val phase by phaseState
    val level by VoiceBus.level.collectAsState()
    val spectrum by VoiceBus.spectrum.collectAsState()
    // Read once per composition as a plain value, and shown as the ГОЛОС telemetry entry.
    val voiceState = VoiceBus.status.collectAsState().value
    val lastReply by VoiceBus.lastReply.collectAsState()

    Column(Modifier
        .fillMaxSize()
        .statusBarsPadding()
        .navigationBarsPadding()
        .padding(bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {

        // ── minimal chrome, HUD status line under it ──
        Row(Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 8.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // Assistant title in monospace with wide letter spacing, matching the other HUD
                // text.
                Text("◆ САФИЯ", color = Hud.cyan,
                    fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace, letterSpacing = 3.sp,
                    )
                // A negative battery level drops the percentage part, so with level 57 the line
                // reads "● СИСТЕМЫ В НОРМЕ · 57% · " followed by the clock, and with -1 only the
                // status and clock remain.
                Text("● СИСТЕМЫ В НОРМЕ" +
                     (if (battery >= 0) " · ${battery}%" else "") +
                     " · ${clock}",
                    color = Hud.dim, fontSize = 10.sp, fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.sp, maxLines = 1)
            }
            // Кнопка ведёт сразу в чат ИИ.
            aiChat?.let {
                // Opens the AI chat found above; the icon only exists while that chat exists, so
                // the `it` passed here is never null.
                IconButton(onClick = { SelrezoHudActions.onChatSelected(vm, it) }) {
                    Icon(Icons.Default.AutoAwesome, null, tint = Hud.cyan,
                        modifier = Modifier.size(22.dp))
                }
            }
            // Close the assistant cabin.
            if (onClose != null) {
                // Shown only when the caller supplies onClose, so the screen can be embedded
                // without a close button.
                GlassIconButton(icon = Icons.Default.Close, contentDescription = "Закрыть Сафию",
                    onClick = onClose, size = 42.dp)
            }
        }

        // This spacer and the one below the note card share the free height equally, which keeps
        // the reactor block and note vertically centered between the header and the action bars.
        Spacer(Modifier.weight(1f))

        // The arc reactor sits in the center; telemetry frames it left/right.
        // phase/level/spectrum drive the reactor.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The reactor is centered inside a full-width box, so the telemetry columns overlay
            // its top corners rather than pushing it sideways.
            Box(Modifier.align(Alignment.Center)) {
                // A tap on the reactor gives haptic feedback, then starts talkToSelrezo through
                // withMic, which runs the action immediately.
                SelrezoHud(phase = phase, amplitude = level, spectrum = spectrum,
                    orbSize = 300.dp,
                    onTap = { SelrezoHudActions.onMicLongPress(haptic, withMic, vm) }, )
            }
            // Left telemetry.
            Column(Modifier.align(Alignment.TopStart).padding(start = 16.dp), verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                HudStat("ГОЛОС", voiceState)
                // Language code in upper case, for example a code "ru" shows as "RU".
                HudStat("ЯЗЫК", st.lang.code.uppercase())
            }
            // Right telemetry.
            Column(Modifier.align(Alignment.TopEnd).padding(end = 16.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                // Shows the AI-chat unread count computed by simpleCount.
                HudStat("НЕПРОЧ.", unreadChats.toString(), Alignment.End)
                // The driving flag picks the mode label; the same flag relabels the voice bar
                // lower down.
                HudStat("РЕЖИМ", if (st.selrezoDriving) "ЗА РУЛЁМ" else "ОБЫЧНЫЙ", Alignment.End)
            }
        }
        // Gets the same withMic and the raw phase State.
        WakeRowContent(st, withMic, vm, phaseState)
        // Gets the same state and withMic as the wake row.
        SelrezoOrbDrivingSwitch(st, withMic, vm)
        Spacer(Modifier.height(8.dp))

        // Persistent input hint.
        AnimatedContent(targetState = hint,
            transitionSpec = { SelrezoHudActions.photoContentTransform(this) },
            label = "hint") { h ->
            // HUD hint line — tiny telemetry text in the gap between reactor and
            // the note, with a cyan dot in front of it.
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
                modifier = Modifier.fillMaxWidth()) {
                // Picks a marker from the hint's first character: a hint starting with 'S' gets
                // ",", one starting with 'A' gets "!", and any unlisted first character gets ".".
                // An empty hint yields null and no marker at all.
                val dot = h.firstOrNull()?.let { ch ->
                    when (ch) {'⚡' -> "."; 'S' -> ","; 'A' -> "!"; 'F' -> "?"; else -> "." }
                }
                // The marker is drawn at half alpha so it stays fainter than the hint text.
                dot?.let { Text(it, color = Hud.cyan.copy(alpha = 0.5f), fontSize = 12.sp) }
                // The small positive baseline shift nudges the hint up to line up with the marker.
                Text(h, color = Hud.dim,
                    fontSize = 11.sp, fontFamily = FontFamily.Monospace,
                    letterSpacing = 3.sp,
                    style = TextStyle(baselineShift = BaselineShift(0.2f)))
            }
        }
        // A caller-supplied note wins over the last voice reply. With no note, the latest reply
        // from VoiceBus is shown.
        val displayed = note ?: lastReply

        // Fixed gap, unlike the weighted spacers, so the distance from hint to note card does not
        // change with screen height.
        Spacer(Modifier.height(10.dp))

        // Glass note card — transparent acrylic, desaturated tactical accents
        Box(Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, end = 20.dp)
            .height(96.dp),
            ) {
            // A blank text draws no card, but the enclosing 96dp box still keeps its height, so
            // the action bars do not jump when a reply arrives or clears.
            if (displayed.isNotBlank()) {
                // The same cut-corner shape is given to clip, for the fill, and to border, so the
                // 1dp rim follows the chamfered outline.
                Box(Modifier
                    .fillMaxWidth()
                    // Cut-corner note panel — the top-right + bottom-left corners
                    // shave off for a military pane instead of a rounded card.
                    .clip(CutCornerShape(topEnd = 16.dp, bottomStart = 16.dp))
                    .background(Hud.cyan.copy(alpha = 0.06f))
                    .border(1.dp, Hud.cyan.copy(alpha = 0.35f),
                        CutCornerShape(topEnd = 16.dp, bottomStart = 16.dp))
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    ) {
                    // Capped at four lines with an ellipsis so a long reply fits the fixed-height
                    // box.
                    Text(displayed,
                        color = Hud.text, fontSize = 14.5.sp,
                        overflow = TextOverflow.Ellipsis, maxLines = 4,
                        lineHeight = 20.sp)
                }
            }
        }

        Spacer(Modifier.weight(1f))

        // ── HUD actions — tactical channel-bar, no pill/capsule ──
        // Buttons sit IN the cockpit glass: translucent base, 1px rim, cut-corner
        // chamfers.
        Surface(Modifier.padding(start = 20.dp, end = 20.dp),
            shape = CutCornerShape(10.dp),
            color = Hud.cyan.copy(alpha = 0.05f), contentColor = Hud.text,
            border = BorderStroke(1.dp, Hud.cyan.copy(alpha = 0.35f))) {
            // This bar calls talkToSelrezo directly, not through withMic.
            Row(Modifier
                .clickable { vm.talkToSelrezo() }
                .padding(horizontal = 20.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center) {
                Icon(Icons.Default.AutoAwesome, null, tint = Hud.cyan, modifier = Modifier.size(17.dp))
                Spacer(Modifier.width(9.dp))
                Text("ИИ", fontSize = 13.5.sp, fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace, letterSpacing = 2.5.sp)
            }
        }
        Spacer(Modifier.height(8.dp))
        Surface(Modifier.padding(start = 20.dp, end = 20.dp),
            shape = CutCornerShape(10.dp),
            color = Hud.cyan.copy(alpha = 0.05f), contentColor = Hud.text,
            border = BorderStroke(1.dp, Hud.cyan.copy(alpha = 0.35f))) {
            // Unlike the "ИИ" bar above it, this bar routes talkToSelrezo through withMic.
            Row(Modifier
                .clickable { withMic { vm.talkToSelrezo() } }
                .padding(horizontal = 20.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center) {
                Icon(Icons.Default.Mic, null, tint = Hud.cyan, modifier = Modifier.size(17.dp))
                Spacer(Modifier.width(9.dp))
                // The label carries the driving mode, so the user sees which mode a voice session
                // starts in.
                Text(if (st.selrezoDriving) "ГОЛОС · ЗА РУЛЁМ" else "ГОЛОС", fontSize = 13.5.sp,
                    fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, letterSpacing = 2.5.sp)
            }
        }
        Spacer(Modifier.height(8.dp))

        // Photo questions: a camera shot or a gallery pick goes to vm.askAboutPhoto.
        val context = LocalContext.current
        // Saved with the activity, so a photo taken while it was recreated still finds its file.
        val photoUri = rememberSaveable { mutableStateOf<Uri?>(null) }
        // ok is true only when the camera app wrote the image to the URI it was given.
        val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
            SelrezoHudActions.onPhotoConfirmed(photoUri, vm, ok)
        }
        // A null URI means the user backed out of the picker, and nothing is asked.
        val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                vm.askAboutPhoto(uri)
            }
        }
        // Built as a lambda so both the direct path and the permission-granted callback start the
        // camera the same way.
        val launchCamera: () -> Unit = { SelrezoHudActions.onPickerRequested(context, photoUri, takePicture) }
        // When permission is denied nothing happens, and the next tap asks again.
        val requestCamera = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                launchCamera()
            }
        }
        Row(Modifier.padding(start = 20.dp, end = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Clipping before clickable keeps the touch ripple inside the chamfered outline.
            Surface(Modifier
                .clip(CutCornerShape(10.dp))
                .clickable { SelrezoHudActions.onCameraPermissionCheck(context, launchCamera, requestCamera) },
                shape = CutCornerShape(10.dp),
                color = Hud.cyan.copy(alpha = 0.05f), contentColor = Hud.text,
                border = BorderStroke(1.dp, Hud.cyan.copy(alpha = 0.35f))) {
                Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.PhotoCamera, null, tint = Hud.cyan, modifier = Modifier.size(17.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("КАМЕРА", fontSize = 12.sp, fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace, letterSpacing = 2.sp)
                }
            }
            // Gallery needs no runtime permission here; the system content picker returns a
            // readable URI.
            Surface(Modifier
                .clip(CutCornerShape(10.dp))
                .clickable { SelrezoHudActions.onLaunch(pickImage) },
                shape = CutCornerShape(10.dp),
                color = Hud.cyan.copy(alpha = 0.05f), contentColor = Hud.text,
                border = BorderStroke(1.dp, Hud.cyan.copy(alpha = 0.35f))) {
                Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Image, null, tint = Hud.cyan, modifier = Modifier.size(17.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("ГАЛЕРЕЯ", fontSize = 12.sp, fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace, letterSpacing = 2.sp)
                }
            }
        }
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Kept outside composition so the null check happens before unreadOf is called.
 */
private fun simpleCount(aiChat: Chat?, vm: SelrezoViewModel): Int =
    if (aiChat == null) 0 else vm.unreadOf(aiChat)

/** The HUD's callbacks, also called from the Java dispatchers (ChatClickAction, ViewModelStateFunction, …). */
object SelrezoHudActions {
    // Returns whatever openChat returns, typed as Any for the Java callers.
    @JvmStatic fun onChatSelected(vm: SelrezoViewModel, chat: Chat): Any = vm.openChat(chat)

    // The haptic pulse fires before the action, so the user feels the tap even if starting the
    // session takes time.
    @JvmStatic fun onMicLongPress(haptic: HapticFeedback, withMic: (() -> Unit) -> Unit, vm: SelrezoViewModel): Any {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        return withMic { vm.talkToSelrezo() }
    }

    /** Back from the HUD to the orb. */
    @JvmStatic fun onClose(vm: SelrezoViewModel): Any = vm.openAssistant(1)

    // Both conditions must hold: a cancelled shot (ok false) or a lost URI sends nothing. The
    // stored URI is left in place, not cleared.
    @JvmStatic fun onPhotoConfirmed(photoUri: MutableState<Uri?>, vm: SelrezoViewModel, ok: Boolean): Any {
        val uri = photoUri.value
        if (ok && uri != null) {
            vm.askAboutPhoto(uri)
        }
        return Unit
    }

    @JvmStatic fun onLaunch(pickImage: ManagedActivityResultLauncher<String, Uri?>): Any = pickImage.launch("image/*")

    // Shoots into a cache file shared through the app's FileProvider.
    @JvmStatic fun onPickerRequested(context: Context, photoUri: MutableState<Uri?>,
                                     takePicture: ManagedActivityResultLauncher<Uri, Boolean>): Any {
        // mkdirs returns false when the folder already exists, so the call is harmless on later
        // shots.
        val dir = File(context.cacheDir, "photos")
        dir.mkdirs()
        // The authority must match the FileProvider declared for this package, and getUriForFile
        // throws IllegalArgumentException if the file lies outside its configured paths. The
        // millisecond timestamp gives each shot its own file name.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider",
            File(dir, "selrezo-photo-" + System.currentTimeMillis() + ".jpg"))
        // Stored before launching, because onPhotoConfirmed reads this state when the camera
        // returns and no URI comes back with the result.
        photoUri.value = uri
        return takePicture.launch(uri)
    }

    @JvmStatic fun onCameraPermissionCheck(context: Context, launchCamera: () -> Unit,
                                           requestCamera: ManagedActivityResultLauncher<String, Boolean>): Any {
        // An already granted permission skips the request dialog and opens the camera at once.
        return if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            launchCamera()
        } else {
            requestCamera.launch(Manifest.permission.CAMERA)
        }
    }

    // The new hint fades in over 220 ms while the old one fades out over a shorter 160 ms, so the
    // outgoing text clears first.
    @JvmStatic fun photoContentTransform(scope: AnimatedContentTransitionScope<String>): ContentTransform =
        fadeIn(tween(220)) togetherWith fadeOut(tween(160))

    // Runs the action only when the switch turns on; turning it off returns Unit and does nothing.
    @JvmStatic fun onSwitchChanged(action: () -> Unit, checked: Boolean): Any = if (checked) action() else Unit
}

/** The wake-word row's switch (WakeRowContent). */
object WakeSwitchAction {
    // Turning the switch on first asks for the microphone.
    @JvmStatic fun onWakeSwitched(withMic: (() -> Unit) -> Unit, vm: SelrezoViewModel, on: Boolean): Any =
        if (on) withMic { onClick(vm) } else vm.setSelrezoWake(false)

    /**
     * Enables wake-word listening; only reached from onWakeSwitched when the switch is on.
     */
    @JvmStatic fun onClick(vm: SelrezoViewModel): Any = vm.setSelrezoWake(true)
}

/** The driving row's switch (SelrezoOrbDrivingSwitch). */
object DrivingSwitchAction {
    /**
     * Turning on runs through withMic; turning off calls setSelrezoDriving(false) directly,
     * without withMic.
     */
    @JvmStatic fun onVoiceSwitched(withMic: (() -> Unit) -> Unit, vm: SelrezoViewModel, on: Boolean): Any =
        if (on) withMic { onClick(vm) } else vm.setSelrezoDriving(false)

    /**
     * Enables driving mode; only reached from onVoiceSwitched when the switch is on.
     */
    @JvmStatic fun onClick(vm: SelrezoViewModel): Any = vm.setSelrezoDriving(true)
}
