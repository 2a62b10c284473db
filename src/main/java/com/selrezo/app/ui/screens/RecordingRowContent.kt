/*
 * Samples the view model's voice amplitude every 100 ms in a loop tied to composition, keeps a
 * rolling window of the last 48 samples, and draws them as bars next to a timer. The start time,
 * elapsed value and sample list are remembered, so they live only while this row stays composed
 * and start over if it comes back. Both buttons pass the caller's isRecording and recordSecs
 * states to RecordingRowActions, and this row never changes those states itself.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.model.Chat
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import kotlinx.coroutines.delay
import java.util.Locale

/** The active-recording row shown while a voice note is captured: a red dot,
 * a live bar waveform + elapsed timer, then cancel and stop buttons. */
@Composable
internal fun RecordingRowContent(
    vm: SelrezoViewModel, chat: Chat, isRecording: MutableState<Boolean>, recordSecs: MutableState<Int>,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(Modifier.size(10.dp).clip(CircleShape).background(SC.Red))
        Spacer(Modifier.width(8.dp))
        // Captured once when the row first composes, so the timer counts from the row's
        // appearance.
        val startMs = remember { System.currentTimeMillis() }
        var elapsed by remember { mutableStateOf(0L) }
        val bars = remember { mutableStateListOf<Float>() }
        // Keyed on Unit, the loop starts once and stops only when the row leaves composition;
        // delay is where that cancellation takes effect.
        LaunchedEffect(Unit) {
            while (true) {
                delay(100)
                elapsed = System.currentTimeMillis() - startMs
                // Raises the floor of the bar height: an amplitude of 0 becomes 0.25 and 1 becomes
                // 1.0, so silence still draws a visible bar.
                val amp = vm.getVoiceAmplitude() * 0.75f + 0.25f
                bars.add(amp)
                // Drops the oldest sample once the list passes 48, so it never holds more samples
                // than the canvas has slots.
                if (bars.size > 48) bars.removeAt(0)
            }
        }
        val violet = SC.Violet
        // Up to 48 bars, right-aligned so the newest sample is at the end.
        Canvas(Modifier.weight(1f).height(28.dp)) {
            // Each of the 48 slots is width/48 wide.
            val bw = size.width / 48
            // Shifts the bars to the right: with 10 samples, off is 38, so the bars fill slots 38
            // to 47.
            val off = 48 - bars.size
            bars.forEachIndexed { i, v ->
                val bh = size.height * v
                // Each bar is 60% of a slot wide with a 20% margin on each side, centred
                // vertically, and its height is proportional to the sample.
                drawRoundRect(color = violet,
                    topLeft = Offset(bw * 0.2f + (i + off) * bw, (size.height - bh) / 2f),
                    size = Size(bw * 0.6f, bh), cornerRadius = CornerRadius(bw * 0.3f))
            }
        }
        Spacer(Modifier.width(8.dp))
        val s = elapsed / 1000
        // Formats minutes:seconds,centiseconds; for example, elapsed 75430 ms gives s 75 and the
        // text 01:15,43. Locale.US keeps the digits ASCII.
        val ts = "%02d:%02d,%02d".format(Locale.US, s / 60, s % 60, (elapsed / 10) % 100)
        Text(ts, color = SC.Violet, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace)
        Spacer(Modifier.width(12.dp))
        TextButton(onClick = { RecordingRowActions.cancelRecording(vm, isRecording, recordSecs) }) { Text("Отмена") }
        Spacer(Modifier.width(8.dp))
        FloatingActionButton(onClick = { RecordingRowActions.onClick(chat, vm, isRecording, recordSecs) },
            containerColor = SC.Violet, modifier = Modifier.size(40.dp)) { Text("➤") }
    }
}
