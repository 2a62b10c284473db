/*
 * Sends recorded speech or a photo to the assistant backend, then plays the spoken answer while
 * publishing its spectrum. ask and askPhoto read the auth token and the host from the same private
 * preferences. They post a multipart form on the IO dispatcher and map the JSON response into a
 * Reply, returning null on a missing token, a non-success status or any exception. play takes a
 * Reply's base64 MP3, writes it to a temporary file and suspends until a MediaPlayer completes,
 * fails or is cancelled. startSpectrum attaches to that player's audio session and streams 32 band
 * levels to VoiceBus.
 */
package com.selrezo.app.assistant

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.audiofx.Visualizer
import android.util.Base64
import android.util.Log
import com.selrezo.app.ui.theme.SfyI18n
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.math.ln
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Клиент голоса поверх бэка:
 *   • ask(wav)      → POST /assistant/voice (multipart) →
 *                     { heard, reply/say, audio_mp3_base64, actions };
 *   • askPhoto(jpeg) → POST /assistant/photo (multipart) → { heard, reply, audio_mp3_base64 };
 *   • play(b64)     → декод MP3 из base64 → MediaPlayer.
 */
class SelrezoVoiceClient(private val context: Context) {

    /**
     * One client serves both requests; the read timeout allows up to 90 seconds without data while
     * waiting for the response.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
    /**
     * Extra response fields are ignored, and lenient mode also accepts loosely formatted JSON such
     * as unquoted keys.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /** Спектр воспроизводимого голоса → VoiceBus через Visualizer (FFT, 32 полосы).
     *  null — Visualizer недоступен. */
    @Suppress("DEPRECATION")
    internal fun startSpectrum(session: Int): Visualizer? {
        // Any exception while building or configuring the Visualizer is caught below and yields
        // null, and play then goes on without a spectrum.
        return try {
            val v = Visualizer(session)
            // Uses the largest supported capture size, capped at 1024 bytes.
            v.captureSize = Visualizer.getCaptureSizeRange()[1].coerceAtMost(1024)
            val bands = FloatArray(32)
            v.setDataCaptureListener(object : Visualizer.OnDataCaptureListener {
                override fun onWaveFormDataCapture(visualizer: Visualizer?, w: ByteArray?, rate: Int) {}
                override fun onFftDataCapture(visualizer: Visualizer?, fft: ByteArray?, rate: Int) {
                    val data = fft ?: return
                    val vv = visualizer ?: return
                    // The FFT bytes come in pairs, with bin k's real part at index 2k and its
                    // imaginary part at 2k+1, so half is the number of bins.
                    val half = data.size / 2
                    val sr = runCatching { vv.samplingRate }.getOrNull() ?: return
                    // For example, 44100000 mHz / 2000 = 22050 Hz.
                    val nyquist = sr / 2000f                    // samplingRate в мГц → частота Найквиста в Гц
                    val lowF = 90f                              // полосы логарифмически от 90 до 5000 Гц
                    val ratio = 5000.0 / 90.0
                    for (i in 0 until 32) {
                        // Each band edge is the previous one times about 1.134 (ratio to the power
                        // 1/32), so band 0 spans roughly 90–102 Hz and band 31 ends at 5000 Hz.
                        val f0 = lowF * Math.pow(ratio, i / 32.0).toFloat()
                        val f1 = lowF * Math.pow(ratio, (i + 1) / 32.0).toFloat()
                        // A frequency maps to bin f / nyquist * half. With half 512 and nyquist
                        // 22050, band 0 gives b0 = 2 and a raw b1 of 2. The coerceIn below raises
                        // b1 to 3, so every band reads at least one bin, and b0 starts at 1 so
                        // pair 0 is never read.
                        val b0 = (f0 / nyquist * half).toInt().coerceIn(1, half - 1)
                        val b1 = (f1 / nyquist * half).toInt().coerceIn(b0 + 1, half)
                        var mag = 0f
                        for (b in b0 until b1) {
                            val re = data[b * 2].toFloat(); val im = data[b * 2 + 1].toFloat()
                            // A band's level is its loudest bin, not a sum, so wide upper bands
                            // are not scaled by their bin count.
                            mag = maxOf(mag, sqrt(re * re + im * im))
                        }
                        // лог-компрессия амплитуды в диапазон 0..1
                        bands[i] = ((ln(mag + 1f) / 4.2f) - 0.15f).coerceIn(0f, 1f)
                    }
                    // A copy is sent because bands is reused and overwritten on the next capture.
                    VoiceBus.spectrum(bands.copyOf())
                }
            }, (Visualizer.getMaxCaptureRate() / 2).coerceAtMost(20000), false, true)
            // The listener was registered for FFT only, at half the maximum capture rate capped at
            // 20000 mHz (20 captures per second); nothing is delivered until enabled.
            v.enabled = true
            v
        } catch (e: Exception) {
            Log.w("SelrezoVoice", "visualizer: ${e.message}"); null
        }
    }

    /**
     * heard and text fall back to "" when the response lacks them, while audioBase64 stays null
     * and play then returns at once.
     */
    data class Reply(
        val heard: String,          // транскрипт, услышанный ассистентом
        val text: String,           // текст ответа (бабл)
        val audioBase64: String?,   // MP3 ответа (в base64), может отсутствовать
        /** Действия из ответа бэка, каждое — JSON-строка элемента массива "actions". */
        val actions: List<String> = emptyList()
    )

    /**
     * Without a saved token, ask and askPhoto return null before any network call.
     */
    private fun token(): String? =
        context.getSharedPreferences("selrezo_prefs", Context.MODE_PRIVATE).getString("auth_token", null)

    /**
     * Builds the form, posts it with the bearer token, and maps reply, or say if reply is absent,
     * into a Reply. Any I/O, parsing or type error is logged and turns into null.
     */
    suspend fun ask(wav: File): Reply? = withContext(Dispatchers.IO) {
        val t = token() ?: return@withContext null
        try {
            // If PhoneControl.deviceJson throws, the device part is sent as "{}".
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("audio", wav.name, wav.asRequestBody("audio/wav".toMediaType()))
                .addFormDataPart("app_id", "YOUR_APP_ID")
                .addFormDataPart("app", "{\"implemented\":[],\"state\":{\"screen\":\"voice\"}}")
                .addFormDataPart("speak", "true")
                .addFormDataPart("context", VoiceBus.callContext)
                .addFormDataPart("ui_lang", SfyI18n.lang)
                .addFormDataPart("device", runCatching { PhoneControl.deviceJson(context).toString() }.getOrDefault("{}"))
                .build()
            // host() strips trailing slashes, so the path is joined with exactly one slash.
            val req = Request.Builder().url(host(context) + "/assistant/voice")
                .header("Authorization", "Bearer $t").post(body).build()
            // use closes the response even when the block returns early.
            http.newCall(req).execute().use { r ->
                val txt = r.body?.string().orEmpty()
                // The whole body is logged at debug level, including the base64 audio.
                Log.d("SelrezoDbg", "VOICE_RESP code=${r.code} body=$txt")
                if (!r.isSuccessful) { Log.e("SelrezoVoice", "voice ${r.code}: $txt"); return@withContext null }
                // A body that is not a JSON object throws here, and the catch below returns null.
                val obj = json.parseToJsonElement(txt).jsonObject
                // Each element of an "actions" array is re-serialized to its own JSON string; an
                // absent or non-array value gives an empty list.
                Reply(
                    heard = obj["heard"]?.jsonPrimitive?.contentOrNull ?: "",
                    text = obj["reply"]?.jsonPrimitive?.contentOrNull
                        ?: obj["say"]?.jsonPrimitive?.contentOrNull ?: "",
                    audioBase64 = obj["audio_mp3_base64"]?.jsonPrimitive?.contentOrNull,
                    actions = (obj["actions"] as? JsonArray)
                        ?.map { it.toString() } ?: emptyList()
                )
            }
        } catch (e: Exception) { Log.e("SelrezoVoice", "voice: ${e.message}"); null }
    }

    /** Камера: JPEG + необяз. текстовый вопрос → POST /assistant/photo. */
    suspend fun askPhoto(jpeg: ByteArray, question: String = ""): Reply? = withContext(Dispatchers.IO) {
        // Sends the same auth header as ask, but as a simpler form without app, device or speak
        // fields.
        val t = token() ?: return@withContext null
        try {
            // lang comes from the default locale's language code, or "ru" when that is blank.
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("photo", "photo.jpg", jpeg.toRequestBody("image/jpeg".toMediaType()))
                .addFormDataPart("question", question)
                .addFormDataPart("lang", java.util.Locale.getDefault().language.ifBlank { "ru" })
                .addFormDataPart("ui_lang", SfyI18n.lang)
                .build()
            val req = Request.Builder().url(host(context) + "/assistant/photo")
                .header("Authorization", "Bearer $t").post(body).build()
            http.newCall(req).execute().use { r ->
                val txt = r.body?.string().orEmpty()
                // Only the first 200 characters of an error body are logged.
                if (!r.isSuccessful) { Log.e("SelrezoVoice", "photo ${r.code}: ${txt.take(200)}"); return@withContext null }
                val obj = json.parseToJsonElement(txt).jsonObject
                // actions is not read here, so photo replies always carry an empty list.
                Reply(
                    heard = obj["heard"]?.jsonPrimitive?.contentOrNull ?: "",
                    text = obj["reply"]?.jsonPrimitive?.contentOrNull ?: "",
                    audioBase64 = obj["audio_mp3_base64"]?.jsonPrimitive?.contentOrNull
                )
            }
        } catch (e: Exception) { Log.e("SelrezoVoice", "photo: ${e.message}"); null }
    }

    /** Проигрывает base64-MP3 ответа и ждёт окончания воспроизведения. */
    suspend fun play(b64: String?) {
        // Null or empty input returns without creating a temp file.
        if (b64.isNullOrEmpty()) return
        // Each call writes to its own temp file in the cache directory, and every player exit path
        // deletes it.
        val file = File.createTempFile("selrezo", ".mp3", context.cacheDir)
        file.writeBytes(Base64.decode(b64, Base64.DEFAULT))
        // The player is created and its listeners are set on the main thread.
        withContext(Dispatchers.Main) {
            // suspendCancellableCoroutine: при отмене корутины плеер останавливается
            // и освобождается.
            suspendCancellableCoroutine<Unit> { cont ->
                var viz: Visualizer? = null
                // Releases the visualizer and publishes a zeroed spectrum, so the display falls
                // silent when playback ends.
                val stopViz = {
                    runCatching { viz?.enabled = false; viz?.release() }
                    VoiceBus.spectrum(FloatArray(32))
                }
                val mp = MediaPlayer()
                try {
                    mp.setAudioAttributes(AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANT)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                    mp.setDataSource(file.absolutePath)
                    // The isActive check keeps the continuation from resuming twice, for example
                    // after a cancellation.
                    mp.setOnCompletionListener { p -> stopViz(); p.release(); file.delete(); if (cont.isActive) cont.resume(Unit) }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    mp.setOnErrorListener { p, _, _ -> stopViz(); p.release(); file.delete(); if (cont.isActive) cont.resume(Unit); true }
                    mp.prepare()
                    // The Visualizer is attached before start() so it captures from the first
                    // frame; a null result leaves playback unaffected.
                    viz = startSpectrum(mp.audioSessionId)   // запускаем до start()
                    mp.start()
                } catch (e: Exception) {
                    Log.e("SelrezoVoice", "play: ${e.message}")
                    // Failures in setup, prepare or start resume the caller at once instead of
                    // leaving it suspended.
                    mp.release(); file.delete(); if (cont.isActive) cont.resume(Unit)
                }
                // The player may already be released by a listener, so stop and release are
                // wrapped to swallow the resulting exception. The visualizer and temp file go too.
                cont.invokeOnCancellation { runCatching { mp.stop(); mp.release() }; stopViz(); file.delete() }
            }
        }
    }

    /**
     * host is shared with other code through the companion, so it needs no client instance.
     */
    companion object {
        /** The assistant's host: the app's API base setting, else the built-in address. */
        fun host(ctx: Context): String =
            ctx.getSharedPreferences("selrezo_prefs", Context.MODE_PRIVATE).getString("api_base", null)
                ?.trimEnd('/') ?: "https://assistant.example"
    }
}
