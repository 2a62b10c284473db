/*
 * Draws the app-wide call interface above the other screens. GlobalCallLayer reads the view
 * model's state on each recomposition and picks one of four results: nothing, the minimized bar,
 * the full call overlay or the ringing screen. It also starts the runtime permission dialog
 * whenever the state carries a request. Video goes through SurfaceViewRenderer instances whose
 * lifetime follows composition: DisposableEffect helpers attach the track sinks and release the
 * renderers. Control taps go back to SelrezoViewModel methods, and audio routes come from its
 * webRtc flows. The group call screen, its tiles and the call history rows are drawn here as well.
 */
package com.selrezo.app.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.Toast
import android.content.Context
import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.CallMade
import androidx.compose.material.icons.filled.CallReceived
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.PhoneInTalk
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalView
import com.selrezo.app.data.api.CallHistoryDto
import com.selrezo.app.data.api.WebRtcManager
import com.selrezo.app.data.model.CallPhase
import com.selrezo.app.data.model.CallState
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.UiState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.selrezo.app.data.model.CallKind
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.ui.components.SelrezoAvatar
import com.selrezo.app.viewmodel.SelrezoViewModel
import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

/**
 * Decides which call UI, if any, covers the app. The order of the checks matters: a ringing call
 * always takes the full-screen path, even while an active call is minimized. The mini bar is used
 * only outside picture-in-picture, so in PiP the full overlay is drawn.
 */
@Composable
fun GlobalCallLayer(vm: SelrezoViewModel) {
    val uiState by vm.state.collectAsState()
    val ctx = LocalContext.current

    // The launcher is registered on every composition, before any early return, so its
    // registration stays stable. The dialog result is handed to onPermissionsResult.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { results -> onPermissionsResult(ctx, vm, results) }

    val req = uiState.callPermissionRequest
    // Keyed on the request value, so each change to a non-null kind opens the dialog once and null
    // exits at once. A repeat of the same kind launches again only after the value has changed in
    // between, for example to null. Example: VIDEO asks for RECORD_AUDIO and CAMERA, and any other
    // kind asks for RECORD_AUDIO only.
    LaunchedEffect(req) {
        val kind = req ?: return@LaunchedEffect
        val perms = buildList {
            add(Manifest.permission.RECORD_AUDIO)
            if (kind == CallKind.VIDEO) add(Manifest.permission.CAMERA)
        }
        permLauncher.launch(perms.toTypedArray())
    }

    val call = uiState.call
    val incomingCall = uiState.incomingCall
    val minimized by vm.callMinimized.collectAsState()
    val inPip by vm.inPip.collectAsState()

    // После завершения звонка сбрасываем флаг свёрнутого окна
    LaunchedEffect(call == null) {
        if (call == null) vm.callMinimized.value = false
    }

    // True for an expanded call or for any ringing call, and only then is system Back intercepted.
    // On a ringing-only screen the handler still consumes Back, but because call is null nothing
    // changes.
    val fullscreen = (call != null && !minimized) || incomingCall != null
    BackHandler(enabled = fullscreen) { minimizeActiveCall(call, vm) }

    // Входящий звонок всегда показывается полноэкранно.
    if (call == null && incomingCall == null) return
    // Example: call active, minimized, not in PiP and nothing ringing gives the bar only. If a
    // second call rings at the same time, incomingCall is non-null, so this branch is skipped and
    // the full-screen box is drawn.
    if (call != null && minimized && !inPip && incomingCall == null) {
        MiniCallView(vm)
        return
    }

    // The empty click handler with no indication makes the box consume every tap without a ripple.
    val pipInteraction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            // Перехватываем касания, чтобы они не доходили до экрана под слоем
            .clickable(
                indication = null,
                interactionSource = pipInteraction,
                onClick = { },
            ),
    ) {
        // When an active call and a ringing call both exist, the first branch wins, so the active
        // call overlay is shown and the ringing screen is not.
        when {
            call != null -> CallOverlayView(vm)
            incomingCall != null -> {
                // Looks up the chat by id. If the chat is not in the loaded list, the name falls
                // through to the sender's name.
                val fromChat = uiState.chats.find { it.id == incomingCall.chatId }
                // The chat name wins, then the sender name, then "Selrezo" when the sender name is
                // blank.
                val callerName = fromChat?.name ?: incomingCall.fromName.ifBlank { "Selrezo" }
                IncomingCallView(
                    name = callerName,
                    video = incomingCall.kind == CallKind.VIDEO,
                    onAccept = { acceptIncomingCallAction(vm) },
                    onDecline = { declineIncomingCall(vm) },
                )
            }
        }
    }
}

/**
 * Full-screen ringing screen. Ringtone and vibration start in a Unit-keyed effect when the view
 * enters composition and stop when it leaves, so the alert lasts exactly as long as the screen is
 * shown.
 */
@Composable
fun IncomingCallView(
    name: String,
    video: Boolean,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
) {
    val ctx = LocalContext.current
    DisposableEffect(Unit) { contextEffect(ctx, this) }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(listOf(Color(0xFF1C1650), Color(0xFF090B14))),
            ),
    ) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SelrezoAvatar(name = name, type = ChatType.DM, size = 108.dp)
            Spacer(Modifier.height(18.dp))
            Text(
                text = name,
                color = Color.White,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = if (video) "Входящий видеозвонок" else "Входящий аудиозвонок",
                modifier = Modifier.padding(top = 6.dp),
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 15.sp,
            )
        }
        // Decline sits on the left and accept on the right, 72 dp apart. navigationBarsPadding
        // keeps both buttons above the system navigation bar.
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 64.dp),
            horizontalArrangement = Arrangement.spacedBy(72.dp),
            verticalAlignment = Alignment.Top,
        ) {
            RoundCallButton(
                icon = Icons.Default.CallEnd,
                containerColor = Color(0xFFE14B4B),
                label = "Отклонить",
                onClick = onDecline,
            )
            // The accept icon follows the call kind: a camera for video, a handset otherwise.
            RoundCallButton(
                icon = if (video) Icons.Default.Videocam else Icons.Default.Call,
                containerColor = Color(0xFF2FBF71),
                label = "Принять",
                onClick = onAccept,
            )
        }
    }
}

/**
 * A 68 dp circular tap target with a caption underneath. The label also serves as the icon's
 * content description.
 */
@Composable
private fun RoundCallButton(
    icon: ImageVector,
    containerColor: Color,
    label: String,
    onClick: () -> Unit,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .size(68.dp)
                .clip(CircleShape)
                .background(containerColor)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = label, modifier = Modifier.size(30.dp), tint = Color.White)
        }
        Text(
            label,
            modifier = Modifier.padding(top = 8.dp),
            color = Color.White.copy(alpha = 0.8f),
            fontSize = 13.sp,
        )
    }
}

/** Рендерер видео WebRTC. */
@Composable
fun VideoTrackView(
    track: VideoTrack,
    egl: EglBase.Context,
    mirror: Boolean,
    modifier: Modifier = Modifier,
    /** true — поверхность рендерера размещается поверх других SurfaceView. */
    mediaOverlay: Boolean = false,
) {
    val ctx = LocalContext.current
    // Created once per call site and kept across recompositions. egl and mediaOverlay are read
    // only here, so later changes to them have no effect. Mirroring is the only setting applied
    // again afterwards. The media-overlay z-order lets this surface draw above another
    // SurfaceView, such as the full-screen remote video.
    val renderer = remember {
        SurfaceViewRenderer(ctx).apply {
            init(egl, null)
            setMirror(mirror)
            setEnableHardwareScaler(true)
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
            if (mediaOverlay) setZOrderMediaOverlay(true)
        }
    }
    // Обновляем зеркалирование при каждой рекомпозиции.
    SideEffect { setRendererMirror(renderer, mirror) }
    // The Unit-keyed effect releases the renderer only when the view leaves composition. The
    // track-keyed effect moves the sink when a different track object arrives: the old track's
    // onDispose removes the renderer before the new track adds it.
    DisposableEffect(Unit) { releaseRendererOnDispose(renderer, this) }
    DisposableEffect(track) { videoTrackEffect(track, renderer, this) }
    // The factory hands back the remembered renderer itself, so the hosted view is the one
    // released by the effect above.
    AndroidView(factory = { createRendererView(renderer, it) }, modifier = modifier)
}

/**
 * Any exception from setMirror is captured in the returned Result instead of propagating into
 * composition. The caller ignores the result.
 */
fun setRendererMirror(renderer: SurfaceViewRenderer, mirror: Boolean): Any = runCatching { renderer.setMirror(mirror) }

/**
 * Release happens only in onDispose, and a throwing release is swallowed.
 */
fun releaseRendererOnDispose(renderer: SurfaceViewRenderer, scope: DisposableEffectScope): DisposableEffectResult =
    scope.onDispose { runCatching { renderer.release() } }

/**
 * Adds the renderer as a sink as soon as the effect starts and returns the disposer that removes
 * it. Both calls are wrapped in runCatching, so a failing track does not throw into composition.
 */
fun videoTrackEffect(track: VideoTrack, renderer: SurfaceViewRenderer, scope: DisposableEffectScope): DisposableEffectResult {
    runCatching { track.addSink(renderer) }
    return scope.onDispose { runCatching { track.removeSink(renderer) } }
}

fun createRendererView(renderer: SurfaceViewRenderer, ctx: Context): View = renderer

/**
 * Counts the microphone as granted if the dialog reports it or if it is already held. This covers
 * a result map that lacks RECORD_AUDIO, such as an empty map from a cancelled dialog, after an
 * earlier grant. The camera result is not consulted. The toast appears only on refusal, and the
 * view model is told either way.
 */
fun onPermissionsResult(ctx: Context, vm: SelrezoViewModel, results: Map<String, Boolean>): Any {
    val granted = results[Manifest.permission.RECORD_AUDIO] == true ||
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    if (!granted) {
        Toast.makeText(ctx, "Для звонка нужен доступ к микрофону", Toast.LENGTH_LONG).show()
    }
    return vm.onCallPermissionsResult(granted)
}

/** Back during a call shrinks it; a ringing-only screen stays. */
fun minimizeActiveCall(call: CallState?, vm: SelrezoViewModel): Any {
    // Only an active call is minimized. A null call leaves every flag untouched.
    if (call != null) vm.callMinimized.value = true
    return Unit
}

fun acceptIncomingCallAction(vm: SelrezoViewModel): Any = vm.acceptIncomingCall()

fun declineIncomingCall(vm: SelrezoViewModel): Any = vm.declineIncomingCall()

/** Restart entries of [GlobalCallLayer]'s three recompose scopes. */
@Composable fun rerunGlobalCallLayer(vm: SelrezoViewModel, index: Int): Any = GlobalCallLayer(vm)
@Composable fun rerunGlobalCallLayerAfterUpdate(vm: SelrezoViewModel, index: Int): Any = GlobalCallLayer(vm)
@Composable fun rerunGlobalCallLayerFlags(vm: SelrezoViewModel, index: Int): Any = GlobalCallLayer(vm)

/** Rings and vibrates while the incoming call is shown (an IncomingCallView effect). */
fun contextEffect(ctx: Context, scope: DisposableEffectScope): DisposableEffectResult = with(scope) {
    // getOrNull turns a failed ringtone lookup into null, and the ?. calls then skip both play and
    // stop.
    val ringtone = runCatching {
        RingtoneManager.getRingtone(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
    }.getOrNull()
    runCatching { ringtone?.play() }
    val vibrator = ctx.getSystemService(Vibrator::class.java)
    runCatching {
        // The timings alternate off and on: 0 ms wait, 700 ms buzz, 900 ms pause. Repeat index 0
        // loops the whole pattern until cancel() is called.
        vibrator?.vibrate(
            VibrationEffect.createWaveform(longArrayOf(0, 700, 900), 0),
        )
    }
    // Runs when IncomingCallView leaves composition, for instance after accept or decline clears
    // the ringing state. Each stop is wrapped separately, so one failure does not skip the other.
    onDispose {
        runCatching { ringtone?.stop() }
        runCatching { vibrator?.cancel() }
    }
}


/** Full-screen overlay of the one-to-one call: peer, state or timer, video and the controls. */
@Composable
fun CallOverlayView(vm: SelrezoViewModel) {
    val uiState by vm.state.collectAsState()
    // Draws nothing once the call is cleared, since this collects the state on its own.
    val call = uiState.call ?: return
    // An unknown chat id shows the fixed "Selrezo" name.
    val name = uiState.chats.find { it.id == call.chatId }?.name ?: "Selrezo"
    val view = LocalView.current
    // Keyed on Unit, so it runs once per appearance of the overlay and captures the call value of
    // that moment. The second effect restarts each time ringback flips.
    DisposableEffect(Unit) { callViewEffect(view, call, this) }
    // True only for an outgoing call still in RINGING. Example: when the phase changes, the key
    // becomes false and the ringback effect is disposed and started again.
    val ringback = call.outgoing && call.phase == CallPhase.RINGING
    DisposableEffect(ringback) { callOverlayEffect(ringback, this) }
    val remote by vm.webRtc.remoteVideo.collectAsState()
    val local by vm.webRtc.localVideo.collectAsState()
    val egl = vm.webRtc.eglBase.eglBaseContext
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF1C1650), Color(0xFF090B14)))),
    ) {
        val video = call.kind == CallKind.VIDEO
        // Remote video fills the screen only for video calls. The local preview also needs the
        // camera on, and it is drawn above the remote surface through mediaOverlay. Turning the
        // camera off removes the local composable and releases its renderer; turning it on again
        // builds a new one.
        remote?.takeIf { video }?.let { VideoTrackView(it, egl, mirror = false, modifier = Modifier.fillMaxSize()) }
        local?.takeIf { video && call.camOn }?.let {
            VideoTrackView(
                it, egl, mirror = true, mediaOverlay = true,
                modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(12.dp).size(110.dp, 160.dp).clip(RoundedCornerShape(14.dp)),
            )
        }
        IconButton(
            onClick = { minimizeCall(vm) },
            modifier = Modifier.align(Alignment.TopStart).statusBarsPadding().padding(8.dp),
        ) { CollapseCallIcon() }
        Column(
            modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(top = 72.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The avatar stands in for missing remote video: it shows for audio calls and until
            // the remote track arrives.
            if (!video || remote == null) SelrezoAvatar(name = name, type = ChatType.DM, size = 108.dp)
            Spacer(Modifier.height(18.dp))
            Text(name, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Text(
                callStatus(call),
                modifier = Modifier.padding(top = 6.dp),
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 15.sp,
            )
        }
        Row(
            modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The active flag is inverted, so the control is highlighted while the microphone is
            // muted. The camera control works the same way.
            CallControl(if (call.micOn) Icons.Default.Mic else Icons.Default.MicOff, "Микрофон", !call.micOn) { toggleCallMic(vm) }
            if (video) {
                CallControl(if (call.camOn) Icons.Default.Videocam else Icons.Default.VideocamOff, "Камера", !call.camOn) { toggleCallCam(vm) }
                // The camera switch is never highlighted because it has no on or off state.
                CallControl(Icons.Default.Cameraswitch, "Сменить", false) { vm.switchCamera() }
            }
            AudioRouteBtn(vm)
            RoundCallButton(Icons.Default.CallEnd, Color(0xFFE14B4B), "Завершить") { hangUpCall(vm) }
        }
    }
}

/** "Вызов…" while ringing, "Соединение…" while answering, then the running time. */
@Composable
private fun callStatus(call: CallState): String {
    // now is Compose state, so writing it every second recomposes whichever caller shows the
    // status.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    val started = call.startedAt
    // Ticks on the main looper, not on the composition's frame clock.
    LaunchedEffect(started) {
        withContext(Dispatchers.Main) {
            while (started != null) {
                now = System.currentTimeMillis()
                delay(1000)
            }
        }
    }
    return when {
        // Example: started at 10 000 and now at 75 500 gives 65 500 ms, which is 65 s and shows
        // "01:05". The clamp shows "00:00" if the clock reads earlier than the start.
        started != null -> formatCallTime((now - started).coerceAtLeast(0) / 1000)
        // Before a start time exists, an outgoing call shows the calling text and an incoming one
        // shows the connecting text.
        call.outgoing -> "Вызов…"
        else -> "Соединение…"
    }
}

/**
 * Minutes are not wrapped into hours: 3725 s gives "62:05".
 */
private fun formatCallTime(sec: Long): String = "%02d:%02d".format(sec / 60, sec % 60)

/**
 * An active control swaps to a white fill with a dark icon, and an inactive one uses a translucent
 * fill.
 */
@Composable
private fun CallControl(icon: ImageVector, label: String, active: Boolean, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(if (active) Color.White else Color.White.copy(alpha = 0.16f))
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = label, tint = if (active) Color(0xFF090B14) else Color.White)
        }
        Text(label, modifier = Modifier.padding(top = 6.dp), color = Color.White.copy(alpha = 0.8f), fontSize = 11.sp)
    }
}

/** The minimized call: a bar on top of the app; a tap opens the call again. */
@Composable
fun MiniCallView(vm: SelrezoViewModel) {
    val uiState by vm.state.collectAsState()
    val call = uiState.call ?: return
    val name = uiState.chats.find { it.id == call.chatId }?.name ?: "Selrezo"
    // The whole bar expands the call on tap. The hang-up icon has its own clickable, which takes
    // its taps so they do not also expand the bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(SC.Green)
            .statusBarsPadding()
            .clickable { expandMiniCall(vm) }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Call, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
        // Uses the same ticking callStatus as the overlay, so the timer keeps running in the bar.
        // maxLines keeps long names to one line.
        Text(
            "$name · ${callStatus(call)}",
            modifier = Modifier.weight(1f).padding(horizontal = 10.dp),
            color = Color.White,
            fontSize = 14.sp,
            maxLines = 1,
        )
        Icon(
            Icons.Default.CallEnd,
            contentDescription = "Завершить",
            tint = Color.White,
            modifier = Modifier.size(22.dp).clickable { hangUpMiniCall(vm) },
        )
    }
}

/** Audio output of the call (earpiece, speaker, headset, Bluetooth) with a menu of the available ones. */
@Composable
fun AudioRouteBtn(vm: SelrezoViewModel) {
    // The collected State holders, not their values, go into the menu content, so the menu reads
    // the current route each time it composes.
    val routes = vm.webRtc.routes.collectAsState()
    val route = vm.webRtc.route.collectAsState()
    val open = remember { mutableStateOf(false) }
    Box {
        // Only the speaker route highlights the control. A tap opens the menu, and dismissing it
        // resets the flag.
        CallControl(routeIcon(route.value), routeLabel(route.value), route.value == WebRtcManager.ROUTE_SPEAKER) { open.value = true }
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            AudioRouteBtnMenuContent(routes, vm, route, open)
        }
    }
}

/**
 * Any value other than the three named routes falls back to the phone label. routeIcon uses the
 * same three cases, so the two should be changed together.
 */
fun routeLabel(r: String): String = when (r) {
    WebRtcManager.ROUTE_SPEAKER -> "Динамик"
    WebRtcManager.ROUTE_WIRED -> "Наушники"
    WebRtcManager.ROUTE_BLUETOOTH -> "Bluetooth"
    else -> "Телефон"
}

fun routeIcon(r: String): ImageVector = when (r) {
    WebRtcManager.ROUTE_SPEAKER -> Icons.Default.VolumeUp
    WebRtcManager.ROUTE_WIRED -> Icons.Default.Headset
    WebRtcManager.ROUTE_BLUETOOTH -> Icons.Default.Bluetooth
    else -> Icons.Default.PhoneInTalk
}

/** Group call: a tile per participant, "you" first, an invite tile last, and the controls. */
@Composable
fun GroupCallOverlay(vm: SelrezoViewModel) {
    val uiState by vm.state.collectAsState()
    val gc = uiState.groupCall ?: return
    // Falls back to the group placeholder name when the chat is not in the list.
    val name = uiState.chats.find { it.id == gc.chatId }?.name ?: "Группа"
    // The empty, indication-free clickable stops taps from reaching the screen beneath, as in
    // GlobalCallLayer.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF090B14))
            .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }) { }
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(12.dp),
    ) {
        Text(name, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // The count adds one for the local user: 3 remote participants show "Участников: 4". Any
        // phase other than ACTIVE shows the calling text.
        Text(
            if (gc.phase == CallPhase.ACTIVE) "Участников: ${gc.participants.size + 1}" else "Вызов…",
            color = Color.White.copy(alpha = 0.7f),
            fontSize = 14.sp,
        )
        // weight(1f) gives the two-column grid all the height left over, which keeps the controls
        // at the bottom. The cells are filled by groupCallGrid.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.weight(1f).padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) { groupCallGrid(gc, this) }
        Row(modifier = Modifier.align(Alignment.CenterHorizontally), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            CallControl(if (gc.micOn) Icons.Default.Mic else Icons.Default.MicOff, "Микрофон", !gc.micOn) { toggleGroupCallMic(vm) }
            RoundCallButton(Icons.Default.CallEnd, Color(0xFFE14B4B), "Завершить") { endGroupCall(vm) }
        }
    }
}

/** A group call participant: initials, name, and a ring while speaking. */
@Composable
fun ParticipantTile(name: String, speaking: Boolean, me: Boolean = false) {
    // The border is always 2 dp and only turns transparent when silent, so tiles keep the same
    // size and do not shift as speakers change. The local user's tile gets a violet tint.
    Column(
        modifier = Modifier
            .height(120.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (me) SC.Violet.copy(alpha = 0.25f) else Color.White.copy(alpha = 0.08f))
            .border(2.dp, if (speaking) SC.Green else Color.Transparent, RoundedCornerShape(12.dp)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SelrezoAvatar(name = name, type = ChatType.DM, size = 56.dp)
        Text(name, modifier = Modifier.padding(top = 6.dp), color = Color.White, fontSize = 13.sp, maxLines = 1)
    }
}

/** The calls page of the chat list: the call history, newest first. */
@Composable
fun CallsContent(vm: SelrezoViewModel, st: UiState) {
    // Requests the history once each time the page enters composition, through launchIO. The rows
    // come from st, which this composable only reads.
    LaunchedEffect(Unit) { vm.launchIO { vm.getCallHistory() } }
    // The empty placeholder also shows until the first fetch fills callHistory.
    if (st.callHistory.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Звонков пока нет", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        return
    }
    LazyColumn(Modifier.fillMaxSize()) { callsListContent(st, vm, this) }
}

/** One call of the history: who, direction and outcome, when; the button calls back. */
@Composable
fun CallHistoryRow(dto: CallHistoryDto, onClick: () -> Unit, onCall: () -> Unit) {
    // Both missed and declined count as failed, and failed rows draw the name and arrow in red.
    // Declined is checked first, whatever the direction. Example: status "missed" with dir
    // "outgoing" gives "Без ответа" in red.
    val missed = dto.status == "missed" || dto.status == "declined"
    val what = when {
        dto.status == "declined" -> "Отклонён"
        dto.status == "missed" && dto.dir == "incoming" -> "Пропущенный"
        dto.status == "missed" -> "Без ответа"
        dto.dir == "incoming" -> "Входящий"
        else -> "Исходящий"
    }
    // dto.t is passed to Date, so it is read as epoch milliseconds. The Russian locale gives
    // Russian month names, and a new formatter is built on each composition.
    val whenText = SimpleDateFormat("d MMM, HH:mm", Locale("ru")).format(Date(dto.t))
    // dur is treated as seconds, and zero or negative values leave no duration text. Example: 95
    // gives " · 01:35".
    val dur = if (dto.dur > 0) " · " + formatCallTime(dto.dur.toLong()) else ""
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SelrezoAvatar(name = dto.name, type = ChatType.DM, size = 44.dp)
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(dto.name, fontWeight = FontWeight.SemiBold, fontSize = 16.sp, color = if (missed) SC.Red else MaterialTheme.colorScheme.onSurface)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    if (dto.dir == "incoming") Icons.Default.CallReceived else Icons.Default.CallMade,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = if (missed) SC.Red else SC.Green,
                )
                Text("$what · $whenText$dur", modifier = Modifier.padding(start = 4.dp), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        IconButton(onClick = onCall) {
            // The call-back icon follows the recorded kind: only "video" shows a camera, and
            // anything else shows a handset.
            Icon(if (dto.kind == "video") Icons.Default.Videocam else Icons.Default.Call, contentDescription = "Позвонить", tint = SC.Violet)
        }
    }
}

/** A tap on a history row opens the chat's contact info. */
fun callHistoryAction(vm: SelrezoViewModel, dto: CallHistoryDto): () -> Unit = CallsContentOpenContact(vm, dto)
