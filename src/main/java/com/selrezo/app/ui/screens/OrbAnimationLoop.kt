/*
 * Runs an endless per-frame animation loop that eases the orb's shared state values toward targets
 * set by the current assistant phase, and it ends only when its coroutine is cancelled. Each frame
 * takes a bounded time step and smooths activity, speed and listening level. It then advances the
 * scaled clock t and the real clock sec. Next it moves every entry of the caller's bands array
 * toward a spectrum value, a synthetic wave or zero. Energy, taken from the band mean, is nonzero
 * only while speaking.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import com.selrezo.app.assistant.SelrezoPhase
import kotlin.math.abs
import kotlin.math.sin

private class OrbAnimationLoop(
    private val bands: FloatArray,
    private val phaseNow: State<SelrezoPhase>,
    private val act: MutableFloatState,
    private val speed: MutableFloatState,
    private val levelNow: State<Float>,
    private val lvl: MutableFloatState,
    private val t: MutableFloatState,
    private val sec: MutableFloatState,
    private val spectrumNow: State<FloatArray>,
    private val energy: MutableFloatState,
) {

    private suspend fun run() {
        var last = 0L
        while (true) {
            withFrameNanos { now ->
        val dt = if (last == 0L) 0.016f else ((now - last) / 1_000_000_000f).coerceAtMost(0.05f)
        last = now

        val (ta, ts) = when (phaseNow.value) {
            SelrezoPhase.OFF -> 0.15f to 0.3f
            SelrezoPhase.WAITING -> 0.45f to 0.45f
            SelrezoPhase.LISTENING -> 0.85f to 1.0f
            SelrezoPhase.THINKING -> 1.0f to 2.6f
            SelrezoPhase.SPEAKING -> 0.9f to 1.3f
        }
        // Exponential easing: at dt 0.016 the factor is 0.048, so act closes about 5% of its gap
        // per frame, and the cap at 1 prevents overshoot.
        act.floatValue += (ta - act.floatValue) * (3f * dt).coerceAtMost(1f)
        speed.floatValue += (ts - speed.floatValue) * (2f * dt).coerceAtMost(1f)
        val target = if (phaseNow.value == SelrezoPhase.LISTENING) levelNow.value else 0f
        lvl.floatValue += (target - lvl.floatValue) * (10f * dt).coerceAtMost(1f)
        t.floatValue += dt * speed.floatValue
        sec.floatValue += dt

        val spec = spectrumNow.value
        // A spectrum that is all near zero counts as absent, so speaking falls back to the
        // synthetic wave.
        val hasSpec = spec.any { it > 0.02f }
        for (i in bands.indices) {
            val bandTarget = when {
                phaseNow.value == SelrezoPhase.SPEAKING && hasSpec -> spectrumNow.value.getOrElse(i) { 0f }
                phaseNow.value == SelrezoPhase.SPEAKING ->
                    0.25f + abs(sin(i * 0.9f + sec.floatValue * 7.3f)) * 0.35f
                phaseNow.value == SelrezoPhase.LISTENING -> {
                    val w = sin(i * 1.3f + sec.floatValue * 9f)
                    0.45f + w * 0.55f * lvl.floatValue
                }
                else -> 0f
            }
            // The step ignores dt: bands rise 55% of the gap per frame but fall only 16%, giving a
            // fast attack and slow decay.
            bands[i] = bands[i] + (bandTarget - bands[i]) * (if (bandTarget > bands[i]) 0.55f else 0.16f)
        }
        // Energy is the band mean times 1.6, capped at 1; a mean of 0.5 gives 0.8.
        energy.floatValue = if (phaseNow.value == SelrezoPhase.SPEAKING)
            ((bands.sum() / bands.size) * 1.6f).coerceAtMost(1f) else 0f
            }
        }
    }
}
