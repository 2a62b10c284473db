/*
 * Draws an animated circular voice-assistant indicator on a full-screen backdrop of radial glows
 * and a faint grid. SelrezoHud keeps its animation state in remembered values that one frame loop
 * advances, using the latest phase, amplitude and spectrum each frame. The Canvas then reads that
 * state to draw rotating rings, a pulsing orb and a bar visualizer. Since the draw block reads the
 * per-frame float states, it redraws on every frame and picks up the plain bar array at the same
 * time.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import com.selrezo.app.assistant.SelrezoPhase
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/** The HUD's palette. */
object Hud {
    val cyan = Color(0xFF5EE6FF)
    val blue = Color(0xFF2F6BFF)
    val deep = Color(0xFF040B14)
    val dim = Color(0xFF7FA3B5)
    val text = Color(0xFFE3F6FF)
}

/**
 * Fills the whole area with the deep base color, adds a blue glow centred at 36% of the height and
 * a cyan glow rising from the bottom edge, then overlays a square grid.
 */
@Composable
fun HudBackdrop(modifier: Modifier = Modifier) {
    Canvas(modifier.fillMaxSize()) { drawBackdropCanvas(this) }
}

/** [HudBackdrop] recomposed from its restart lambda (Java CapsuleModifierLambda). */
@Composable
fun renderHudBackdrop(modifier: Modifier, changedMask: Int, defaultMask: Int): Any = HudBackdrop(modifier)

/** The backdrop's drawing (see [HudBackdrop]). */
fun drawBackdropCanvas(scope: DrawScope): Any = with(scope) {
        drawRect(Hud.deep)
        drawRect(
            Brush.radialGradient(
                listOf(Hud.blue.copy(alpha = 0.32f), Color.Transparent),
                center = Offset(size.width / 2f, size.height * 0.36f),
                radius = size.width * 0.8f
            )
        )
        drawRect(
            Brush.radialGradient(
                listOf(Hud.cyan.copy(alpha = 0.1f), Color.Transparent),
                center = Offset(size.width / 2f, size.height),
                radius = size.width
            )
        )
        // The grid pitch is 28 dp converted to pixels, so cell size stays the same in dp on any
        // screen density; lines start at 0 and stop before reaching the full width or height.
        val step = 28f * density
        var x = 0f
        while (x < size.width) {
            drawLine(Hud.cyan.copy(alpha = 0.045f), Offset(x, 0f), Offset(x, size.height)); x += step
        }
        var y = 0f
        while (y < size.height) {
            drawLine(Hud.cyan.copy(alpha = 0.045f), Offset(0f, y), Offset(size.width, y)); y += step
        }
}

/**
 * The tap area is exactly orbSize square, and every drawn element scales from half the smaller
 * side, so the HUD keeps its proportions at any orbSize.
 */
@Composable
fun SelrezoHud(
    phase: SelrezoPhase,
    amplitude: Float,
    spectrum: FloatArray,
    orbSize: Dp,
    onTap: () -> Unit
) {
    // The frame loop starts only once, so it reads the parameters through these holders to see new
    // values without restarting and losing its accumulated state.
    val phaseNow = rememberUpdatedState(phase)
    val ampNow = rememberUpdatedState(amplitude)
    val specNow = rememberUpdatedState(spectrum)

    val t = remember { mutableFloatStateOf(0f) }
    val spin = remember { mutableFloatStateOf(0f) }
    val intensity = remember { mutableFloatStateOf(0.2f) }
    val smoothVol = remember { mutableFloatStateOf(0f) }
    // One slot per visualizer bar, each kept in the range 0 to 1; it is a plain array rather than
    // Compose state and is only redrawn because the float states change every frame.
    val bars = remember { FloatArray(11) }

    LaunchedEffect(Unit) {
        var last = 0L
        while (true) {
            withFrameNanos { now ->
                val dt = if (last == 0L) 0.016f else ((now - last) / 1_000_000_000f).coerceAtMost(0.05f)
                last = now
                // Each phase sets a target intensity and a spin speed in degrees per second, for
                // example THINKING turns the main arcs at 140°/s.
                val (tInt, speed) = when (phaseNow.value) {
                    SelrezoPhase.OFF -> 0.25f to 6f
                    SelrezoPhase.WAITING -> 0.5f to 10f
                    SelrezoPhase.LISTENING -> 0.9f to 22f
                    SelrezoPhase.THINKING -> 1f to 140f
                    SelrezoPhase.SPEAKING -> 0.95f to 30f
                }
                // This is exponential easing toward the target with the factor capped at 1 so it
                // can never overshoot; at dt 0.016 it closes about 4.8% of the gap per frame.
                intensity.floatValue += (tInt - intensity.floatValue) * (3f * dt).coerceAtMost(1f)
                spin.floatValue += speed * dt
                t.floatValue += dt

                // Volume follows the amplitude only while listening; in every other phase it eases
                // back to zero, which also shrinks the arcs and the orb.
                val volTarget = if (phaseNow.value == SelrezoPhase.LISTENING) ampNow.value else 0f
                smoothVol.floatValue += (volTarget - smoothVol.floatValue) * (10f * dt).coerceAtMost(1f)

                val spec = specNow.value
                // Real spectrum bars are used only if some bin is above 0.02; otherwise speaking
                // falls back to a synthetic sine wave.
                val hasSpec = spec.any { it > 0.02f }
                for (i in bars.indices) {
                    val target = when (phaseNow.value) {
                        SelrezoPhase.LISTENING ->
                            smoothVol.floatValue * (0.5f + 0.5f * abs(sin(i * 1.3f + t.floatValue * 9f)))
                        SelrezoPhase.THINKING ->
                            0.25f + 0.25f * abs(sin(i * 0.6f + t.floatValue * 5f))
                        SelrezoPhase.SPEAKING ->
                            if (hasSpec) spec.getOrElse(i * 2) { 0f }
                            else 0.3f + 0.5f * abs(sin(t.floatValue * 7f + i))
                        else ->
                            0.08f + 0.06f * abs(sin(i * 0.7f + t.floatValue * 1.6f))
                    }.coerceIn(0f, 1f)
                    val cur = bars[i]
                    // Bars rise at rate 18 but fall at rate 6, so peaks appear quickly and decay
                    // more slowly.
                    val sp = if (target > cur) 18f else 6f
                    bars[i] = cur + (target - cur) * (sp * dt).coerceAtMost(1f)
                }
            }
        }
    }

    // The null indication removes the ripple, while the label and button role still expose the orb
    // to accessibility services.
    Canvas(
        Modifier
            .size(orbSize)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClickLabel = "\u0413\u043e\u0432\u043e\u0440\u0438\u0442\u044c \u0441 \u0421\u0430\u0444\u0438\u0435\u0439",
                role = Role.Button,
                onClick = onTap
            )
    ) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        // R is half the smaller side, so the outer rim at 0.97R stays inside the canvas.
        val R = size.minDimension / 2f
        val cyan = Hud.cyan
        val blue = Hud.blue

        // 1. Тонкий внешний обод (статичный, оболочка).
        drawCircle(cyan.copy(alpha = 0.16f), radius = R * 0.97f, center = Offset(cx, cy), style = Stroke(dpPx(1f)))

        // 2. Главное кольцо — деления, МЕДЛЕННО вращается.
        val slowAngle = (spin.floatValue) * 0.15f
        withTransform({ rotate(slowAngle, pivot = Offset(cx, cy)) }) {
            // 120 ticks at 3° each cover the full circle, and every fifth tick is a longer,
            // brighter major tick, giving 24 marks 15° apart.
            for (i in 0 until 120) {
                // The loop converts degrees to radians for sin and cos, while rotate itself works
                // in degrees.
                val ang = i * 3f * PI.toFloat() / 180f
                val major = i % 5 == 0
                val r1 = R * if (major) 0.80f else 0.84f
                val r2 = R * 0.89f
                val col = cyan.copy(alpha = if (major) 0.85f else 0.35f)
                drawLine(col, Offset(cx + r1 * cos(ang), cy + r1 * sin(ang)),
                    Offset(cx + r2 * cos(ang), cy + r2 * sin(ang)), strokeWidth = dpPx(if (major) 2f else 1f))
            }
        }

        // 3. Динамические сегменты-скобки (БЫСТРО вращаются, реагируют на громкость).
        val vol = smoothVol.floatValue
        withTransform({ rotate(spin.floatValue, pivot = Offset(cx, cy)) }) {
            // главная дуга
            val sweep1 = (70f * (1f + vol * 1.4f)).coerceAtMost(200f)
            drawArc(cyan, -90f, sweep1, false,
                topLeft = Offset(cx - R * 0.83f, cy - R * 0.83f), size = Size(R * 1.66f, R * 1.66f),
                alpha = 0.6f + 0.4f * intensity.floatValue, style = Stroke(dpPx(5f), cap = StrokeCap.Round))
            // синяя короткая дуга
            drawArc(blue, 120f, (45f * (1f + vol * 1.4f)).coerceAtMost(160f), false,
                topLeft = Offset(cx - R * 0.83f, cy - R * 0.83f), size = Size(R * 1.66f, R * 1.66f),
                style = Stroke(dpPx(5f), cap = StrokeCap.Round))
        }
        // 4. Внутреннее кольцо, вращается в обратную сторону.
        withTransform({ rotate(-spin.floatValue * 0.7f, pivot = Offset(cx, cy)) }) {
            drawArc(cyan.copy(alpha = 0.7f), 60f, 50f, false,
                topLeft = Offset(cx - R * 0.76f, cy - R * 0.76f), size = Size(R * 1.52f, R * 1.52f),
                style = Stroke(dpPx(2.5f)))
            drawArc(cyan.copy(alpha = 0.4f), 230f, 30f, false,
                topLeft = Offset(cx - R * 0.76f, cy - R * 0.76f), size = Size(R * 1.52f, R * 1.52f),
                style = Stroke(dpPx(2.5f)))
        }
        // 5. Внутреннее кольцо из коротких полупрозрачных штрихов.
        withTransform({ rotate(-spin.floatValue * 0.3f, pivot = Offset(cx, cy)) }) {
            // 48 dashes 7.5° apart, each 3.5° long, tile the circle with a 4° gap after each dash.
            for (j in 0 until 48) {
                val a0 = j * 7.5f
                drawArc(cyan.copy(alpha = 0.45f), a0, 3.5f, false,
                    topLeft = Offset(cx - R * 0.66f, cy - R * 0.66f), size = Size(R * 1.32f, R * 1.32f),
                    style = Stroke(dpPx(1.5f)))
            }
        }

        // 6. СФЕРА — центр с ядром и радиальным градиентом.
        val pulse = 1f + 0.04f * sin(t.floatValue * 2f)
        // At zero volume the pulse keeps the orb between 0.432R and 0.468R; full volume adds 8% of
        // 0.45R.
        val orbR = (vol * 0.08f + pulse) * (0.45f * R)
        // внешнее свечение
        val glowR = orbR * 1.5f
        drawCircle(
            Brush.radialGradient(
                listOf(cyan.copy(alpha = 0.2f * intensity.floatValue + 0.22f), blue.copy(alpha = 0.18f), Color.Transparent),
                center = Offset(cx, cy), radius = glowR
            ),
            radius = glowR, center = Offset(cx, cy)
        )
        drawCircle(
            Brush.radialGradient(
                listOf(Color(0xFF0B1E2A), Hud.deep), center = Offset(cx, cy), radius = orbR),
            radius = orbR, center = Offset(cx, cy)
        )
        // ободок сферы
        drawCircle(cyan.copy(alpha = 0.85f), radius = orbR, center = Offset(cx, cy), style = Stroke(dpPx(1.5f)))
        drawCircle(cyan.copy(alpha = 0.25f), radius = orbR * 1.2f, center = Offset(cx, cy), style = Stroke(dpPx(1f)))

        // 7. Аудио-визуализатор внутри (спектр).
        val barW = dpPx(4f); val gap = dpPx(3f)
        // With 11 bars of 4 dp and 10 gaps of 3 dp, the row spans 74 dp and is centred on cx.
        val total = bars.size * barW + (bars.size - 1) * gap
        val maxBar = orbR * 1.1f
        bars.forEachIndexed { i, v ->
            val h = (v * 0.92f + 0.08f) * maxBar *
                (1f - abs(i - bars.size / 2).toFloat() / bars.size)
            val bx = cx - total / 2f + i * (barW + gap) + barW / 2f
            drawLine(cyan, Offset(bx, cy - h / 2f), Offset(bx, cy + h / 2f),
                strokeWidth = barW, cap = StrokeCap.Round)
        }
    }
}

/**
 * Converts a dp value to pixels with the draw scope's density, so strokes keep the same dp
 * thickness on all screens.
 */
private fun DrawScope.dpPx(v: Float) = v * density
