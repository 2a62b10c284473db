package com.selrezo.app.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.Toast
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

@Composable
fun GlobalCallLayer(vm: SelrezoViewModel) {
    val uiState by vm.state.collectAsState()
    val ctx = LocalContext.current

    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { results ->
        val granted = results[Manifest.permission.RECORD_AUDIO] == true ||
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            Toast.makeText(ctx, "Для звонка нужен доступ к микрофону", Toast.LENGTH_LONG).show()
        }
        vm.onCallPermissionsResult(granted)
    }

    val req = uiState.callPermissionRequest
    // This is keyed on the request value, so it fires once per change. A null request does
    // nothing, and the same request kept in state is not relaunched.
    LaunchedEffect(req) {
        val kind = req ?: return@LaunchedEffect
        val perms = buildList {
            add(Manifest.permission.RECORD_AUDIO)
            // The camera is asked for only on video calls. Audio calls request just the
            // microphone.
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

    val fullscreen = (call != null && !minimized) || incomingCall != null
    // While an incoming call is shown without an active call, back is consumed and does nothing,
    // so the ringing screen cannot be dismissed this way.
    BackHandler(enabled = fullscreen) {
        if (call != null) vm.callMinimized.value = true
    }

    // Входящий звонок всегда показывается полноэкранно.
    if (call == null && incomingCall == null) return
    // An incoming call or picture-in-picture mode overrides the minimized flag and forces the full
    // overlay.
    if (call != null && minimized && !inPip && incomingCall == null) {
        MiniCallView(vm)
        return
    }

    // The empty click handler with no indication swallows taps without a visual ripple.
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
        when {
            // An active call takes precedence over an incoming one when both are set.
            call != null -> CallOverlayView(vm)
            incomingCall != null -> {
                val fromChat = uiState.chats.find { it.id == incomingCall.chatId }
                // The chat name wins, then the sender name, then "Selrezo" when the sender name is
                // blank.
                val callerName = fromChat?.name ?: incomingCall.fromName.ifBlank { "Selrezo" }
                IncomingCallView(
                    name = callerName,
                    video = incomingCall.kind == CallKind.VIDEO,
                    onAccept = { vm.acceptIncomingCall() },
                    onDecline = { vm.declineIncomingCall() },
                )
            }
        }
    }
}

@Composable
fun IncomingCallView(
    name: String,
    video: Boolean,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
) {
    val ctx = LocalContext.current
    // Ringing and vibration last exactly as long as this view stays in composition, and both stop
    // on dispose. Each step is wrapped so a missing ringtone or vibrator never breaks the screen.
    DisposableEffect(Unit) {
        val ringtone = runCatching {
            RingtoneManager.getRingtone(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        }.getOrNull()
        runCatching { ringtone?.play() }
        val vibrator = ctx.getSystemService(Vibrator::class.java)
        runCatching {
            // The pattern is 0 ms delay, 700 ms on, 900 ms off. Repeat index 0 loops it until
            // cancel() is called.
            vibrator?.vibrate(
                VibrationEffect.createWaveform(longArrayOf(0, 700, 900), 0),
            )
        }
        onDispose {
            runCatching { ringtone?.stop() }
            runCatching { vibrator?.cancel() }
        }
    }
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
            RoundCallButton(
                icon = if (video) Icons.Default.Videocam else Icons.Default.Call,
                containerColor = Color(0xFF2FBF71),
                label = "Принять",
                onClick = onAccept,
            )
        }
    }
}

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
    // Created once per composition slot. Later changes to egl or mediaOverlay are ignored, and
    // only mirror is reapplied via SideEffect.
    val renderer = remember {
        SurfaceViewRenderer(ctx).apply {
            init(egl, null)
            setMirror(mirror)
            setEnableHardwareScaler(true)
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
            // The media-overlay z-order is set here, before the view is attached to a window.
            if (mediaOverlay) setZOrderMediaOverlay(true)
        }
    }
    // Обновляем зеркалирование при каждой рекомпозиции.
    SideEffect { runCatching { renderer.setMirror(mirror) } }
    DisposableEffect(Unit) {
        // The renderer's GL resources are freed only when the view leaves composition.
        onDispose { runCatching { renderer.release() } }
    }
    // When the track changes, the sink is removed from the old track before being added to the new
    // one.
    DisposableEffect(track) {
        runCatching { track.addSink(renderer) }
        onDispose { runCatching { track.removeSink(renderer) } }
    }
    // The factory returns the remembered renderer, so the same instance is reused rather than
    // recreated.
    AndroidView(factory = { renderer }, modifier = modifier)
}
