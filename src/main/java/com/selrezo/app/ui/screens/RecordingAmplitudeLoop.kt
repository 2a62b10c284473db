/*
 * Samples the voice amplitude from the view model every 40 ms during recording, updating the
 * elapsed time and a rolling window of bar heights. It loops until the calling coroutine is
 * cancelled.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.selrezo.app.viewmodel.SelrezoViewModel
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class RecordingAmplitudeLoop(
    private val recStart: Long,
    private val model: SelrezoViewModel,
    private val amps: SnapshotStateList<Float>,
    private val recMs: MutableState<Long>,
) {
    suspend fun loop(scope: CoroutineScope) {
        while (true) {
            recMs.value = System.currentTimeMillis() - recStart
            // Jonli amplituda to'lqini. 48 ustun sig'adi — eski o'chib boradi.
            val raw = model.voiceAmplitude() / 32767f
            // The square root raises quiet levels, so 0.25 becomes 0.5, and silence (0) is floored
            // at 0.06.
            val lifted = sqrt(raw.coerceIn(0f, 1f)).coerceAtLeast(0.06f)  // eng past ustun ham ko'rinsin
            amps.add(lifted)
            // After the 49th add, the oldest bar is removed, so the list never holds more than 48
            // bars.
            if (amps.size > 48) amps.removeAt(0)
            // delay is where cancellation ends the loop, and it gives about 25 updates per second.
            delay(40)
        }
    }
}
