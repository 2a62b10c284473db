package com.selrezo.app.assistant

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.NoiseSuppressor
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Captures one phrase at a time via [AudioRecord] (16 kHz mono 16-bit PCM),
 * auto-stops once sustained silence is detected, and reports an amplitude
 * level while recording.
 */
object VoiceRecorder {
    private const val RATE = 16_000

    /** WAV file header for 16 kHz, 16-bit, mono PCM. */
    private fun wav(pcm: ByteArray): ByteArray {
        // The 44-byte header's RIFF size is the file length minus 8 (36 + data). Byte rate is
        // 32000 and block align is 2.
        val out = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        out.put("RIFF".toByteArray()).putInt(36 + pcm.size)
        out.put("WAVE".toByteArray())
        out.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
        out.putInt(RATE).putInt(RATE * 2).putShort(2).putShort(16)
        out.put("data".toByteArray()).putInt(pcm.size)
        return out.array() + pcm
    }

    /**
     * Records until the user stops speaking (or [maxMs] is reached). Returns the WAV
     * file, or null if no speech was detected or the recording was cancelled via [abort].
     *
     * [abort] is polled between reads. [onLevel] reports the frame amplitude.
     * If the recorder cannot be initialized, it retries after a short delay.
     */
    @SuppressLint("MissingPermission")
    suspend fun recordPhrase(
        cacheDir: File,
        maxMs: Long = 10_000,        // hard cap
        silenceMs: Long = 1_000,     // end the turn after this much trailing silence
        waitMs: Long = 5_000,        // give up after this long if nothing was said
        threshold: Double = 300.0,   // starting threshold; calibrated to the noise floor below
        abort: () -> Boolean = { false },
        onLevel: (Float) -> Unit = {},
    ): File? = withContext(Dispatchers.IO) {
        val minBuf = AudioRecord.getMinBufferSize(
            RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
        )
        val recorder = AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, RATE, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, maxOf(minBuf, RATE))   // ~1s buffer
        if (recorder.state != AudioRecord.STATE_INITIALIZED) {
            // The mic may still be held elsewhere: wait, check again, then start over.
            recorder.release()
            delay(600)
            val retry = AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, maxOf(minBuf, RATE))
            if (retry.state != AudioRecord.STATE_INITIALIZED) {
                retry.release()
                return@withContext null
            }
            retry.release()
            // The probe only checks that the mic is free. It is released and the whole call starts
            // over, waiting 600 ms on every failed attempt.
            return@withContext recordPhrase(cacheDir, maxMs, silenceMs, waitMs, threshold, abort, onLevel)
        }

        val echo = if (AcousticEchoCanceler.isAvailable()) {
            AcousticEchoCanceler.create(recorder.audioSessionId)?.apply { enabled = true }
        } else null
        val noise = if (NoiseSuppressor.isAvailable()) {
            NoiseSuppressor.create(recorder.audioSessionId)?.apply { enabled = true }
        } else null

        val pcm = ByteArrayOutputStream()
        val buf = ShortArray(800)        // ~50ms of audio at 16kHz
        var speaking = false
        var speechFrames = 0
        var lastSound = System.currentTimeMillis()
        val start = lastSound
        // Adapt the threshold to the room's noise floor, estimated from the first
        // frames (~300 ms) of audio; it never goes above the starting threshold.
        var effective = threshold
        var maxPeak = 0.0
        var calibSum = 0.0; var calibN = 0

        recorder.startRecording()
        try {
            // abort is only seen between reads, so it takes effect up to ~50 ms late.
            while (coroutineContext.isActive && !abort()) {
                val read = recorder.read(buf, 0, buf.size)
                // Negative results are error codes; nothing is appended for them, but the hard cap
                // still ends the recording.
                if (read <= 0) { if (System.currentTimeMillis() - start > maxMs) break else continue }
                var sum = 0.0
                for (i in 0 until read) sum += buf[i].toDouble() * buf[i]
                val rms = sqrt(sum / read)
                if (rms > maxPeak) maxPeak = rms
                val now = System.currentTimeMillis()
                // The first six frames (~300 ms) calibrate; from the third on, the threshold is
                // 2.5× the mean noise RMS, kept within 110..threshold. Mean 60 gives 150, mean 20
                // gives 110, and mean 200 is capped at 300. These frames also count toward onset.
                if (calibN < 6) {
                    calibSum += rms; calibN++
                    if (calibN >= 3) effective = (calibSum / calibN * 2.5).coerceIn(110.0, threshold)
                }
                // Onset: need TWO consecutive frames above the threshold so a single
                // noise spike can't flip us to 'speaking'.
                if (rms > effective) {
                    speechFrames++
                    if (speechFrames >= 2) { speaking = true; lastSound = now }
                } else {
                    speechFrames = 0
                }
                // An RMS of 6000 maps to 1.0. Louder frames give values above 1, which are not
                // clamped here.
                onLevel((rms / 6000.0).toFloat())
                // WAV PCM samples are little-endian.
                val bb = ByteBuffer.allocate(read * 2).order(ByteOrder.LITTLE_ENDIAN)
                for (i in 0 until read) bb.putShort(buf[i])
                pcm.write(bb.array())

                val elapsed = now - start
                if (elapsed > maxMs) break
                if (speaking && now - lastSound > silenceMs) break  // stop after trailing silence
                if (!speaking && elapsed > waitMs) break            // no speech yet — give up
            }
        } finally {
            // stop() throws if recording never started; release must still run.
            runCatching { recorder.stop() }
            recorder.release()
            echo?.release(); noise?.release()
        }

        Log.d("SelrezoVoice", "recordPhrase: spoke=$speaking maxRms=$maxPeak thr=$effective noise=${if (calibN>0) calibSum/calibN else 0.0}")
        // abort is checked again so a cancel that arrives during the final read discards the
        // phrase.
        if (!speaking || abort()) return@withContext null
        val wav = File.createTempFile("phrase", ".wav", cacheDir)
        wav.writeBytes(this@VoiceRecorder.wav(pcm.toByteArray()))
        wav
    }
}
