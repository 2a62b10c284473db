/*
 * Draws an animated voice orb and the screen around it, fed by the phase, level, spectrum, status
 * and last-reply flows of VoiceBus. SelrezoOrb keeps its animation values in remembered float
 * states and runs them through a frame loop built on withFrameNanos. OrbFrameStep.onFrame takes
 * those same states and advances the clocks and smoothed values once per frame. The Canvas then
 * reads them to paint, in order, a halo, 72 spectrum rays, a clipped sphere of blobs, a rim and a
 * highlight. SelrezoOrbScreen lays out HUD stats, the orb and a text line, and sends each orb tap
 * through handleMicPermissionTap. That call runs the action at once or parks it until
 * onPermissionsResult sees the microphone granted.
 */
package com.selrezo.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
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
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.selrezo.app.assistant.SelrezoPhase
import com.selrezo.app.assistant.VoiceBus
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/** Accent glow colour of the orb. */
internal val OrbViolet = Color(0xFF5EE6FF)

/** Ray colours, cycled around the orb. */
private val RayColors = listOf(
    Color(227, 184, 92),   // #E3B85C amber
    Color(63, 168, 142),   // #3FA88E teal
    Color(245, 235, 215),  // #F5EBD7 cream
    Color(201, 140, 70),   // #C98C46 bronze
)


/** One glowing blob of the orb: colour, drift speeds on x and y, phase, radius (share of the orb's). */
private data class OrbBlob(val color: Color, val sx: Float, val sy: Float, val ph: Float, val rad: Float)

/** Glowing blobs that make up the sphere mass; the first three also drive the outer halo. */
private val Blobs = listOf(
    OrbBlob(Color(227, 184, 92), 0.31f, 0.23f, 0.00f, 0.70f),   // amber
    OrbBlob(Color(201, 120, 60), 0.19f, 0.29f, 2.10f, 0.58f),   // bronze
    OrbBlob(Color(31, 140, 110), 0.27f, 0.17f, 4.20f, 0.62f),   // teal
    OrbBlob(Color(150, 110, 40), 0.13f, 0.21f, 1.30f, 0.74f),   // rust
    OrbBlob(Color(90, 200, 170), 0.23f, 0.33f, 3.40f, 0.42f),   // aquamarine
)

//  HUD parts
/** A small two-line HUD statistic: dim mono label + value. */
@Composable
internal fun HudStat(label: String, value: String, align: Alignment.Horizontal = Alignment.Start) {
    // Stats are stacked in columns, so the bottom padding is the only gap between one stat and the
    // next.
    Column(
        Modifier.padding(bottom = 10.dp),
        horizontalAlignment = align,
    ) {
        Text(label, color = Hud.dim, fontSize = 9.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.5.sp)
        Text(value, color = Hud.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

//  THE ORB
/** The voice sphere itself — also a button. */
@Composable
fun SelrezoOrb(
    phase: SelrezoPhase,
    amplitude: Float,
    spectrum: FloatArray,
    size: Dp,
    onTap: () -> Unit,
) {
    // The frame callback is created once inside remember, so it must read these holders to see the
    // latest arguments; capturing the plain parameters would freeze the animation on the first
    // values.
    val currentPhase = rememberUpdatedState(phase)
    val currentAmp = rememberUpdatedState(amplitude)
    val currentSpectrum = rememberUpdatedState(spectrum)

    // Smoothed spectrum used by the rays: always 32 bins, whatever the incoming array length.
    val cached = remember { FloatArray(32) }
    // Kick is a decaying boost from sudden rises in level; each unit of it adds 6% to the sphere
    // radius.
    val kick = remember { mutableFloatStateOf(0f) }
    // Warp starts at a random value in 0..100, so separate orbs do not move in step; it is the
    // clock for halo and blob motion.
    val warp = remember { mutableFloatStateOf((Math.random() * 100).toFloat()) }
    // Tick is a clock in seconds for breathing, the thinking sweep and the idle ripple.
    val tick = remember { mutableFloatStateOf(0f) }
    // Pulse starts at 0.15, the OFF target, and eases toward pulseTarget each frame.
    val pulse = remember { mutableFloatStateOf(0.15f) }
    val pulseTarget = remember { mutableFloatStateOf(0.3f) }
    // Amp is the level smoothed frame by frame; the raw amplitude is never drawn directly.
    val amp = remember { mutableFloatStateOf(0f) }

    // per-frame animation: clocks, smoothed level and spectrum
    val frame = remember { OrbFrameCallback(Ref.LongRef(), cached, currentPhase, kick, pulse, currentAmp, warp, tick, pulseTarget, currentSpectrum, amp) }
    // The frame callback is built from the same state objects, in the same order, that
    // OrbFrameStep.onFrame takes.
    OrbFrameLoop(frame)

    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // A press shrinks the orb to 94% on a bouncy spring; released, it springs back to full size.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.94f else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy),
        label = "press"
    )

    // Indication is null, so the scale change is the only visual press feedback.
    Canvas(
        modifier = Modifier
            .size(size)
            .scale(scale)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClickLabel = "Поговорить с Сафией",
                onClick = onTap
            )
    ) {
        val c = center
        // Breathing swings the radius by ±1.8%, one cycle every 2π/2.4 ≈ 2.6 s of tick.
        val breathe = sin(tick.floatValue * 2.4f) * 0.018f
        // Base radius is 28% of the shorter side, e.g. 260 dp gives 72.8 dp; with amp 0.5 and no
        // breathe or kick the radius is 72.8 × 1.04 ≈ 75.7 dp.
        val base = this.size.minDimension * 0.28f
        val radius = base * (1f + breathe + amp.floatValue * 0.08f + kick.floatValue * 0.06f)
        // The largest radius that still fits inside the canvas, one pixel short of its half-size.
        val clip = this.size.minDimension / 2f - 1f

        // ── 1. outer halo: slowly drifting blobs ──
        for (i in 0..2) {
            // Only the first three blobs form the halo.
            val blob = Blobs[i]
            // Halo centres sit 2.1 rad apart and rotate together at half the warp rate, offset 12%
            // of the radius from the centre.
            val ang = i * 2.1f + warp.floatValue * 0.5f
            val shift = 0.12f * radius
            val hx = c.x + cos(ang) * shift
            val hy = c.y + sin(ang) * shift
            // The cap keeps offset plus halo radius within clip, so the halo never spills past the
            // canvas; uncapped, pulse 0.3 and amp 0 give 1.41 × radius.
            val hr = min(clip - shift, radius * (1.35f + pulse.floatValue * 0.2f + amp.floatValue * 0.25f))
            // Halo alpha runs from 0.16 at pulse 0 to 0.28 at pulse 0.6.
            val ha = 0.16f + pulse.floatValue * 0.2f
            drawCircle(
                brush = Brush.radialGradient(
                    0f to blob.color.copy(alpha = ha),
                    0.6f to blob.color.copy(alpha = ha * 0.45f),
                    0.8f to blob.color.copy(alpha = 0.05f + pulse.floatValue * 0.07f),
                    1f to Color.Transparent,
                    center = Offset(hx, hy),
                    radius = hr,
                ),
                radius = hr,
                center = Offset(hx, hy),
                blendMode = BlendMode.Screen,
            )
        }

        // ── 2. 72 rays driven by the spectrum ──
        val rayW = kotlin.math.max(1.2f, radius * 0.034f)
        // 72 rays, 5° apart.
        for (i in 0 until 72) {
            // Subtracting π/2 makes ray 0 point straight up, since screen y grows downward.
            val angle = (i.toFloat() / 72f) * 2f * PI.toFloat() - PI.toFloat() / 2f
            // |sin(1.5·angle)| folds the circle into a mirrored pattern over bins 0..21 (31 × 0.7
            // = 21.7, truncated), so the upper bins of cached are never read; e.g. angle −π/2
            // gives 0.707 × 21.7 ≈ 15.3, bin 15.
            val bin = (kotlin.math.abs(sin(angle * 1.5f)) * (cached.size - 1) * 0.7f).toInt()
            val raw = when (currentPhase.value) {
                // Live audio is boosted by 15% before the clamp below.
                SelrezoPhase.LISTENING, SelrezoPhase.SPEAKING -> cached[bin] * 1.15f
                SelrezoPhase.THINKING -> {
                    // d is the angle past a sweep head that turns 3 rad per tick second; the + 4π
                    // and second modulo bring Kotlin's sign-keeping % into [0, 2π). Brightness
                    // falls linearly from 0.75 at the head to 0 at d = 1.5 rad.
                    val d = ((PI.toFloat() / 2f + angle - tick.floatValue * 3f) % (2f * PI.toFloat()) +
                        4f * PI.toFloat()) % (2f * PI.toFloat())
                    (1f - d / 1.5f).coerceAtLeast(0f) * 0.75f
                }
                // Idle ripple: WAITING rays vary between 0.05 and 0.15, OFF rays between 0.05 and
                // 0.09.
                SelrezoPhase.WAITING -> 0.05f + 0.05f * (1f + sin(i * 0.45f + tick.floatValue * 2.2f))
                SelrezoPhase.OFF -> 0.05f + 0.02f * (1f + sin(i * 0.45f + tick.floatValue * 2.2f))
            }.coerceIn(0f, 1f)
            // Rays start 13% outside the sphere surface.
            val rInner = radius * 1.13f
            // Ray length spans 5% to 57% of the radius as raw goes from 0 to 1.
            val rOuter = rInner + radius * (0.05f + raw * 0.52f)
            // i × 4 / 72 gives 18 consecutive rays per colour, so the four colours fill quarter
            // arcs.
            val rc = RayColors[(i * RayColors.size / 72) % RayColors.size]
            val cosA = cos(angle); val sinA = sin(angle)
            // A wide soft underlay at three times the width, only for rays louder than 0.15, with
            // alpha 0.25 × raw.
            if (raw > 0.15f) {
                drawLine(
                    color = rc.copy(alpha = 0.25f * raw),
                    start = Offset(c.x + cosA * rInner, c.y + sinA * rInner),
                    end = Offset(c.x + cosA * rOuter, c.y + sinA * rOuter),
                    strokeWidth = rayW * 3f, cap = StrokeCap.Round,
                )
            }
            // Core stroke alpha rises from 0.45 when silent to 1.0 at full level.
            drawLine(
                color = rc.copy(alpha = 0.45f + 0.55f * raw),
                start = Offset(c.x + cosA * rInner, c.y + sinA * rInner),
                end = Offset(c.x + cosA * rOuter, c.y + sinA * rOuter),
                strokeWidth = rayW, cap = StrokeCap.Round,
            )
        }

        // ── 3. the sphere mass: circle-bounded glowing blobs ──
        val spherePath = Path().apply { addOval(Rect(c, radius)) }
        // Everything in this block is cut to the sphere outline; the rim and highlight come after
        // and are not clipped.
        clipPath(spherePath) {
            // Dark base gradient centred 20% above the middle, so the sphere's top reads lighter.
            drawCircle(
                brush = Brush.radialGradient(
                    0f to Color(0xFF1E3A30),
                    0.7f to Color(0xFF0F1F1A),
                    1f to Color(0xFF070D0B),
                    center = Offset(c.x, c.y - radius * 0.2f),
                    radius = radius,
                ),
                radius = radius,
                center = c,
            )
            // while thinking the blobs circle the centre instead of wandering
            val thinking = currentPhase.value == SelrezoPhase.THINKING
            // interacting blobs on Screen blend
            Blobs.forEachIndexed { i, b ->
                val t = warp.floatValue * (1f + i * 0.13f)
                // While thinking, every blob rides a circle of 0.42 × radius at twice its t rate,
                // kept apart by phase; otherwise it wanders within ±0.38 × radius on x and ±0.36 ×
                // radius on y. t grows 13% faster per index, so later blobs move quicker.
                val bx = if (thinking) cos(t * 2f + b.ph) * 0.42f else sin((b.sx + 1f) * t + b.ph) * 0.38f
                val by = if (thinking) sin(t * 2f + b.ph) * 0.42f else cos(b.ph * 1.3f + (b.sy + 1f) * t) * 0.36f
                val bc = Offset(c.x + bx * radius, c.y + by * radius)
                // For example, the amber blob (rad 0.70) at pulse 0.6 and amp 0 gets 0.70 × 1.108
                // ≈ 0.78 × radius.
                val br = radius * b.rad * (1f + pulse.floatValue * 0.18f + amp.floatValue * 0.3f)
                // Blob alpha runs from 0.78 to about 0.88 at pulse 0.6.
                val ba = 0.78f + pulse.floatValue * 0.17f
                drawCircle(
                    brush = Brush.radialGradient(
                        0f to b.color.copy(alpha = ba),
                        0.45f to b.color.copy(alpha = ba * 0.45f),
                        1f to Color.Transparent,
                        center = bc,
                        radius = br,
                    ),
                    radius = br,
                    center = bc,
                    blendMode = BlendMode.Screen,
                )
            }
            // warm inner glow
            val glowA = (0.04f + pulse.floatValue * 0.08f + amp.floatValue * 0.16f + kick.floatValue * 0.06f)
                .coerceAtMost(1f)
            // The glow alpha above is clamped to 1 because amp and kick have no upper bound of
            // their own.
            val glowR = radius * 0.6f
            drawCircle(
                brush = Brush.radialGradient(
                    0f to Color(1f, 0.95f, 0.85f, glowA),
                    1f to Color.Transparent,
                    center = c,
                    radius = glowR,
                ),
                radius = glowR,
                center = c,
                blendMode = BlendMode.Screen,
            )
            // darkened edge
            drawCircle(
                brush = Brush.radialGradient(
                    0f to Color.Transparent,
                    0.52f to Color.Transparent,
                    1f to Color(5, 12, 10).copy(alpha = 0.45f),
                    center = Offset(c.x, c.y - radius * 0.35f),
                    radius = radius * 1.05f,
                ),
                radius = radius,
                center = c,
            )
        }

        // ── 4. rim and specular highlight ──
        val rimW = max(1f, radius * 0.022f)
        // The rim is drawn at radius minus half the stroke, so its outer edge lies on the sphere
        // outline; the gradient runs from white at top-left to teal at bottom-right.
        drawCircle(
            brush = Brush.linearGradient(
                0f to Color.White.copy(alpha = 0.7f),
                0.4f to Color.White.copy(alpha = 0.08f),
                0.75f to Color(227, 184, 92).copy(alpha = 0.3f),
                1f to Color(63, 168, 142).copy(alpha = 0.55f),
                start = Offset(c.x - radius, c.y - radius),
                end = Offset(c.x + radius, c.y + radius),
            ),
            radius = radius - rimW / 2f,
            center = c,
            style = Stroke(rimW),
        )
        // The highlight is a circle at the origin, so each transform pivots on its own centre.
        val hlR = radius * 0.34f
        // Steps: move to the upper left, tilt by −34°, then squash to half height to make a
        // slanted ellipse.
        withTransform({
            translate(c.x - hlR, c.y - radius * 0.46f)
            rotate(-34f, Offset.Zero)
            scale(1f, 0.5f, Offset.Zero)
        }) {
            drawCircle(
                brush = Brush.radialGradient(
                    0f to Color.White.copy(alpha = 0.75f),
                    0.4f to Color.White.copy(alpha = 0.25f),
                    1f to Color.Transparent,
                    center = Offset.Zero,
                    radius = hlR,
                ),
                radius = hlR,
                center = Offset.Zero,
            )
        }
    }
}

//  THE SCREEN
@Composable
fun SelrezoOrbScreen(
    vm: SelrezoViewModel,
    st: UiState,
    onBack: (() -> Unit)? = null,
) {
    // Each collected flow recomposes the screen when it changes, and the orb picks up new values
    // through its updated-state holders.
    val phase by VoiceBus.phase.collectAsState()
    val amp by VoiceBus.level.collectAsState()
    val spectrum by VoiceBus.spectrum.collectAsState()
    val status by VoiceBus.status.collectAsState()
    val reply by VoiceBus.lastReply.collectAsState()
    // The first AI chat, if any, backs the Chat button; when none exists, that button is omitted.
    val aiChat = st.chats.firstOrNull { it.type == ChatType.AI }

    //  HUD live data
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    // action to run once the microphone permission is granted
    val pendingAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    // Every permission result is forwarded to onPermissionsResult with the shared pending holder.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted -> onPermissionsResult(pendingAction, granted) }
    // Remembered per context and launcher, so the orb's tap lambda reuses one gate function.
    val requestMic = remember(context, permLauncher) {
        { action: () -> Unit -> handleMicPermissionTap(context, permLauncher, pendingAction, action) }
    }

    // SPEAKING has an empty hint, so the text line shows only the reply, or nothing.
    val hint = when (phase) {
        SelrezoPhase.LISTENING -> "Слушаю…"
        SelrezoPhase.THINKING -> "Думаю…"
        SelrezoPhase.SPEAKING -> ""
        SelrezoPhase.WAITING -> "Скажите «Сафия» или коснитесь"
        SelrezoPhase.OFF -> "Коснитесь, чтобы поговорить"
    }
    // Status counts as a problem only when the assistant is OFF, the status is not blank and it
    // lacks the prompt word used in the WAITING hint.
    val problem = if (phase == SelrezoPhase.OFF && status.isNotBlank() && !status.contains("Скажите")) status else null
    // Battery is read once for as long as the screen stays composed; any failure yields −1, which
    // the HUD shows as a dash.
    val battery = remember {
        runCatching {
            (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
                .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        }.getOrDefault(-1)
    }
    // The first time is computed up front so the stat is never empty; refreshing every 20 s means
    // a minute change can show up to 20 s late.
    val time by produceState(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())) {
        while (true) {
            value = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
            delay(20_000)
        }
    }
    // Counts chats that have unread messages, not the messages themselves, and leaves out AI
    // chats.
    val unread = st.chats.count { it.unreadCount > 0 && it.type != ChatType.AI }
    val phaseLabel = when (phase) {
        SelrezoPhase.LISTENING -> "СЛУШАЕТ"
        SelrezoPhase.THINKING -> "АНАЛИЗ"
        SelrezoPhase.SPEAKING -> "ГОВОРИТ"
        SelrezoPhase.WAITING -> "ОЖИДАНИЕ"
        SelrezoPhase.OFF -> "ВЫКЛ"
    }

    Box(Modifier.fillMaxSize()) {
        // HUD background
        HudBackdrop()

        CompositionLocalProvider(LocalContentColor provides Hud.text) {
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Column {
                        HudStat("ВРЕМЯ", time)
                        HudStat("ЗАРЯД", if (battery >= 0) "$battery%" else "—")
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        HudStat("РЕЖИМ", phaseLabel, Alignment.End)
                        HudStat("НЕПРОЧИТАННЫЕ", unread.toString(), Alignment.End)
                    }
                }
                // This spacer and the one below share the leftover height equally, keeping the orb
                // and its text centred vertically.
                Spacer(Modifier.weight(1f))
                // A tap gives haptic feedback, then toggles the assistant only through the
                // microphone permission gate.
                SelrezoOrb(phase, amp, spectrum, 260.dp) {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    requestMic { vm.toggleAssistant() }
                }
                Spacer(Modifier.height(24.dp))
                // Text priority: a problem in the accent colour, else the last reply, else the
                // phase hint.
                Text(
                    problem ?: reply.ifBlank { hint },
                    color = if (problem != null) OrbViolet else Hud.text,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.weight(1f))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // Back appears only with an onBack handler and Chat only with an AI chat; the
                    // HUD button is always shown.
                    if (onBack != null) TextButton(onClick = onBack) { Text("Назад") }
                    if (aiChat != null) TextButton(onClick = { vm.openChat(aiChat) }) { Text("Чат") }
                    TextButton(onClick = { vm.openAssistant(2) }) { Text("HUD") }
                }
            }
        }
    }
}

/** The permission result: the pending action runs only with the microphone granted. */
fun onPermissionsResult(pendingAction: MutableState<(() -> Unit)?>, granted: Map<String, Boolean>): Any {
    // The pending action runs only on an explicit RECORD_AUDIO grant, and it is cleared either way
    // so a denied request cannot fire it later.
    if (granted[Manifest.permission.RECORD_AUDIO] == true) pendingAction.value?.invoke()
    pendingAction.value = null
    return Unit
}

/** [SelrezoOrbScreen] recomposed from its restart lambda (Java CapsuleSceneLambda). */
@Composable
fun replaySelrezoOrbScreen(vm: SelrezoViewModel, st: UiState, onBack: (() -> Unit)?, changedMask: Int, defaultMask: Int): Any =
    SelrezoOrbScreen(vm, st, onBack)

/** [HudStat] recomposed from its restart lambda (Java CapsuleSceneLambda). */
@Composable
fun replayHudStat(label: String, value: String, align: Alignment.Horizontal, changedMask: Int, defaultMask: Int): Any =
    HudStat(label, value, align)

/**
 * When RECORD_AUDIO is already granted, the action runs now. Otherwise it replaces any earlier
 * pending action, and the microphone is requested, plus POST_NOTIFICATIONS on API 33 and up. Only
 * the microphone result decides whether the action runs.
 */
fun handleMicPermissionTap(
    context: Context,
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    pending: MutableState<(() -> Unit)?>,
    action: () -> Unit
): Any {
    val ok = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
        PackageManager.PERMISSION_GRANTED
    if (ok) action() else {
        pending.value = action
        val perms = buildList {
            add(Manifest.permission.RECORD_AUDIO)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                add(Manifest.permission.POST_NOTIFICATIONS)
        }
        launcher.launch(perms.toTypedArray())
    }
    return Unit
}

/** Runs [frame] on every frame while the orb is shown. */
@Composable
private fun OrbFrameLoop(frame: OrbFrameCallback) {
    // Keyed on Unit, the loop starts once and is cancelled when the orb leaves composition; each
    // withFrameNanos call suspends until the next frame.
    LaunchedEffect(Unit) {
        while (true) withFrameNanos(frame)
    }
}

/** One frame of [SelrezoOrb]: clocks, smoothed level and spectrum (see [OrbFrameCallback]). */
object OrbFrameStep {
    /**
     * Updates every state in place; the Canvas reads them on its next draw.
     */
    @JvmStatic fun onFrame(
        last: Ref.LongRef, cached: FloatArray, currentPhase: State<*>, kick: MutableFloatState, pulse: MutableFloatState,
        currentAmp: State<*>, warp: MutableFloatState, tick: MutableFloatState, pulseTarget: MutableFloatState,
        currentSpectrum: State<*>, amp: MutableFloatState, nanos: Long,
    ): Any {
        // The first frame assumes 1/60 s; later gaps are clamped to 0..0.1 s so a stall cannot
        // jump the clocks, e.g. a 16.7 ms gap gives dt 0.0167.
        val dt = if (last.element == 0L) 1f / 60f else ((nanos - last.element) / 1_000_000_000f).coerceIn(0f, 0.1f)
        last.element = nanos
        tick.floatValue += dt
        warp.floatValue += dt
        val ph = currentPhase.value as SelrezoPhase
        // Rise is the raw amplitude minus the smoothed level; e.g. raw 0.5 against smoothed 0
        // raises amp to 0.1 this frame.
        val rise = currentAmp.value as Float - amp.floatValue
        amp.floatValue += rise * 0.2f
        // Kick decays 10% per frame, and a fresh rise larger than the decayed value replaces it; a
        // falling level never adds to it.
        kick.floatValue = max(kick.floatValue * 0.9f, rise.coerceAtLeast(0f))
        pulseTarget.floatValue = when (ph) {
            SelrezoPhase.LISTENING, SelrezoPhase.SPEAKING -> 0.6f
            SelrezoPhase.THINKING -> 0.45f
            SelrezoPhase.WAITING -> 0.3f
            SelrezoPhase.OFF -> 0.15f
        }
        // Pulse closes 5% of the gap to its phase target each frame, so phase changes fade in over
        // many frames.
        pulse.floatValue += (pulseTarget.floatValue - pulse.floatValue) * 0.05f
        val spec = currentSpectrum.value as FloatArray
        for (i in cached.indices) {
            // Each bin closes 30% of its gap per frame; a bin beyond the incoming spectrum's
            // length eases toward 0.
            cached[i] += (spec.getOrElse(i) { 0f } - cached[i]) * 0.3f
        }
        return Unit
    }
}
