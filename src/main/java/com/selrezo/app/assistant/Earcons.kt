/*
 * Synthesises short two-note cues as 16-bit mono PCM at 44100 Hz and plays each cue on a new
 * background thread, so callers return at once. play builds the samples with synth, loads them
 * into a static-mode AudioTrack, sleeps for the clip length and then releases the track.
 */
package com.selrezo.app.assistant

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.min
import kotlin.math.sin

/** "Eshitdim" va "davom" signallarini sintezlaydi. */
object Earcons {
    private const val RATE = 44100

    /** Ko'tarilgan — "eshitdim"; tushgan — "davom et". */
    fun start() = play(listOf(659.25 to 0.09, 987.77 to 0.16))
    fun stop() = play(listOf(880.0 to 0.08, 587.33 to 0.14))

    private fun play(notes: List<Pair<Double, Double>>) {
        Thread {
            try {
                val samples = synth(notes)
                val track = AudioTrack.Builder()
                    .setAudioAttributes(AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                    .setAudioFormat(AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(RATE).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .setBufferSizeInBytes(samples.size * 2).build()
                track.write(samples, 0, samples.size)
                track.play()
                // Sleeps for the clip duration plus 80 ms before release. For start, 3969 + 7056 +
                // 882 = 11907 samples give 11907 * 1000 / 44100 = 270 ms, so the sleep is 350 ms.
                Thread.sleep(samples.size * 1000L / RATE + 80)
                track.release()
            } catch (e: Exception) { /* signal xatosi e'tiborsiz qoldiriladi */ }
        }.start()
    }

    private fun synth(notes: List<Pair<Double, Double>>): ShortArray {
        val out = ArrayList<Short>()
        for ((freq, dur) in notes) {
            val n = (RATE * dur).toInt()
            for (i in 0 until n) {
                val t = i.toDouble() / RATE
                // The envelope restarts for each note because i counts from zero per note. It
                // rises linearly over the first 264.6 samples, then decays exponentially at rate
                // 18 per second.
                val env = exp(-t * 18) * min(1.0, i / (RATE * 0.006)) // tez so'nuvchi ilik
                // The fundamental plus a quarter-strength second harmonic, scaled by 0.32, cannot
                // exceed 1.25 * 0.32 = 0.4 of full scale.
                val v = (sin(2 * PI * freq * t) + 0.25 * sin(4 * PI * freq * t)) * env * 0.32
                out.add((v * 32767).toInt().coerceIn(-32767, 32767).toShort())
            }
        }
        repeat(RATE * 20 / 1000) { out.add(0.toShort()) } // 20ms ko'milish
        return out.toShortArray()
    }
}
