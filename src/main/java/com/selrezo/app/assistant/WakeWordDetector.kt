/*
 * Downloads and unpacks a small offline speech model once, opens it, and then listens to the
 * microphone until the recognizer hears one of a fixed set of spellings of the wake word. The
 * calls go in order: ensureModel, then load, then await as often as needed, with close releasing
 * the model. await fails its precondition check if load has not run. A ".ready" marker file in the
 * model directory is what both fetchModel and modelReady take as proof of a finished install.
 * WakeModelProgress folds the download and unzip percentages into one 0–100 scale for the caller.
 */
package com.selrezo.app.assistant

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.vosk.LibVosk
import org.vosk.LogLevel
import org.vosk.Model
import org.vosk.Recognizer

/**
 * Детектор слова пробуждения «Сафия» на офлайн-распознавателе Vosk.
 * Модель маленькая, русская, скачивается по требованию.
 */
class WakeWordDetector(private val context: Context) {

    /**
     * Null until load runs and again after close; await refuses to start while it is null.
     */
    private var model: Model? = null

    /**
     * Скачивает и распаковывает модель, перебирая источники по порядку,
     * пока один из них не сработает.
     */
    suspend fun ensureModel(onProgress: (Int) -> Unit = {}) = fetchModel(onProgress)

    // The IO block lives in its own function: its progress steps are in WakeModelProgress.
    private suspend fun fetchModel(onProgress: (Int) -> Unit) = withContext(Dispatchers.IO) {
        val dir = File(context.filesDir, MODEL_DIR)
        // The marker is written only after a full download and a checked unzip, so its presence
        // skips all network work, and deleting it forces a fresh install.
        if (File(dir, ".ready").exists()) return@withContext

        val zip = File(context.cacheDir, MODEL_FILE)
        // Collects one "host: message" entry per failed source, so the final exception reports
        // every attempt and not just the last.
        val failures = mutableListOf<String>()
        for (base in modelUrls(context)) {
            try {
                // скачивание занимает 0–80 %, распаковка 80–100 %
                download(base, zip) { WakeModelProgress.scaleDownloadProgress(onProgress, it) }
                // Example: a download at 50 % reports 40 and an unzip at 50 % reports 90, so the
                // caller sees one rising scale.
                unzip(zip, dir) { WakeModelProgress.scaleUnzipProgress(onProgress, it) }
                // Written last, after unzip has checked the contents; the file body records which
                // source supplied the model.
                File(dir, ".ready").writeText(base)
                zip.delete()
                onProgress(100)
                return@withContext
            } catch (e: Exception) {
                Log.w(TAG, "модель с $base: ${e.message}")
                failures += "${URL(base).host}: ${e.message ?: e.javaClass.simpleName}"
                // Removes any half-unpacked files, so the next source or a later call starts from
                // an empty directory.
                dir.deleteRecursively()
            }
        }
        // Reached only when every source failed; the cached zip is removed and the joined failure
        // list becomes the exception message.
        zip.delete()
        throw IllegalStateException(failures.joinToString("; "))
    }

    /** Модель открывается один раз; повторный вызов ничего не делает. */
    suspend fun load() = withContext(Dispatchers.IO) {
        // A model that is already open is kept as is, so repeated calls cost nothing.
        if (model != null) return@withContext
        LibVosk.setLogLevel(LogLevel.WARNINGS)
        model = Model(File(context.filesDir, MODEL_DIR).absolutePath)
    }

    /**
     * After this, load must run again before await.
     */
    fun close() {
        model?.close()
        model = null
    }

    /**
     * Слушаем, пока не услышим «Сафия» или пока нас не оборвут. true, если
     * послышалось.
     */
    @SuppressLint("MissingPermission")
    suspend fun await(abort: () -> Boolean): Boolean = withContext(Dispatchers.IO) {
        val m = model
        checkNotNull(m) {
            "Сначала вызовите load()"
        }
        // Грамматика ограничена словами пробуждения, всё остальное уходит в [unk].
        val grammar = JSONArray(WORDS + "[unk]").toString()
        // The 16000 rate must match the AudioRecord rate below, because the recognizer is told the
        // rate of the samples it is fed.
        val recognizer = Recognizer(m, 16000f, grammar)
        val bufSize = AudioRecord.getMinBufferSize(
            16000,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )
        // The buffer is at least 8000 bytes even when the platform minimum is smaller; a negative
        // error code from getMinBufferSize is also replaced by 8000.
        val record = AudioRecord(
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
            16000,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            maxOf(bufSize, 8000)
        )
        // If the recorder could not be set up, both native objects are freed and the call reports
        // "not heard" instead of throwing.
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            recognizer.close()
            return@withContext false
        }
        // 1600 отсчётов — десятая доля секунды при 16 кГц
        val buf = ShortArray(1600)
        record.startRecording()
        try {
            // Stops on coroutine cancellation or when the caller's abort returns true; both are
            // checked only between reads of a tenth of a second each.
            while (isActive && !abort()) {
                val n = record.read(buf, 0, 1600)
                // A zero or negative count, which is an error code from read, skips recognition
                // and reads again.
                if (n <= 0) continue
                val final = recognizer.acceptWaveForm(buf, n)
                // законченная фраза даёт "text", промежуточная — "partial"
                val json = JSONObject(
                    if (final) recognizer.result else recognizer.partialResult
                )
                // A match is a substring test on the final or partial text, so a wake word inside
                // a longer phrase still counts and can fire before the phrase ends.
                val heard = if (final) json.optString("text") else json.optString("partial")
                if (WORDS.any { it in heard }) {
                    Log.i(TAG, "услышала: $heard")
                    return@withContext true
                }
                // After a finished phrase with no wake word, the recognizer starts the next phrase
                // from a clean state.
                if (final) recognizer.reset()
            }
        } finally {
            // runCatching keeps an exception from stop from skipping the release of the recorder
            // and recognizer.
            runCatching { record.stop() }
            record.release()
            recognizer.close()
        }
        false
    }

    /**
     * Any non-200 status, I/O error or body under one million bytes throws, and fetchModel treats
     * that as a failed source.
     */
    private fun download(base: String, to: File, onProgress: (Int) -> Unit) {
        val connection = (URL(base).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 30_000
            instanceFollowRedirects = true
        }
        val code = connection.responseCode
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect()
            throw IllegalStateException("HTTP $code")
        }
        // Размер может быть не объявлен (chunked), тогда берём приблизительную оценку,
        // просто чтобы было о чём мерить.
        val total = connection.contentLengthLong.takeIf { it > 0 } ?: 45_000_000L
        var read = 0L
        // Starts at -1 so the first chunk always reports, even at 0 %.
        var lastPercent = -1
        connection.inputStream.use { input ->
            to.outputStream().use { output ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    output.write(buffer, 0, n)
                    read += n
                    // Example with the 45,000,000-byte fallback: after 9,000,000 bytes this is 20,
                    // and a body longer than the estimate stays pinned at 100.
                    val percent = (read * 100 / total).toInt().coerceIn(0, 100)
                    if (percent != lastPercent) {
                        lastPercent = percent
                        onProgress(percent)
                    }
                }
            }
        }
        // Обрезанный файл не отдаём в распаковку.
        if (read < 1_000_000) throw IllegalStateException("файл слишком маленький ($read байт)")
    }

    /**
     * Каталог модели пересобирается с нуля и его наполнение проверяется
     * до того, как Vosk попытается в него вчитаться.
     */
    private fun unzip(zip: File, into: File, onProgress: (Int) -> Unit) {
        // Wipes earlier contents so files from another archive cannot mix with this one.
        into.deleteRecursively()
        into.mkdirs()
        // At least 1, so an empty file cannot cause a division by zero below.
        val totalBytes = zip.length().coerceAtLeast(1)
        var unpacked = 0L
        ZipInputStream(zip.inputStream().buffered()).use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val entry = input.nextEntry ?: break
                // Progress adds each entry's compressed size against the zip's file size, and
                // entries of unknown size (-1) add nothing. Example: 22 MB of entries in a 44 MB
                // zip reports 50.
                unpacked += entry.compressedSize.coerceAtLeast(0)
                onProgress((unpacked * 100 / totalBytes).toInt().coerceIn(0, 100))
                // верхний каталог архива отбрасываем, пути с ".." пропускаем
                val cleanName = entry.name.substringAfter('/')
                if (cleanName.isEmpty() || cleanName.contains("..")) continue
                val target = File(into, cleanName)
                if (entry.isDirectory) {
                    target.mkdirs()
                    continue
                }
                target.parentFile?.mkdirs()
                target.outputStream().use { output ->
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                    }
                }
            }
        }
        // Passes if either the am or the graph folder exists; otherwise it throws, so fetchModel
        // tries the next source.
        if (!File(into, "am").exists() && !File(into, "graph").exists()) {
            throw IllegalStateException("архив модели повреждён")
        }
    }

    companion object {
        private const val TAG = "SelrezoWake"

        // Варианты написания имени, которые может выдать распознаватель.
        private val WORDS =
            listOf("сафия", "софия", "сафья", "софья", "сафие", "софие", "сафию", "софию")

        /**
         * Directory name under filesDir shared by fetchModel, load and modelReady.
         */
        private const val MODEL_DIR = "vosk-model-small-ru"
        /**
         * Temporary archive in cacheDir, deleted after a success and after all sources fail.
         */
        private const val MODEL_FILE = "vosk-model-small-ru-0.22.zip"

        /**
         * Checks the same marker that fetchModel writes, so it reports an installed model without
         * opening it.
         */
        fun modelReady(context: Context) =
            File(context.filesDir, "$MODEL_DIR/.ready").exists()

        // Источники модели по порядку: при ошибке пробуем следующий.
        private fun modelUrls(context: Context) = listOf(
            SelrezoVoiceClient.host(context) + "/assistant-models/vosk-model-small-ru-0.22.zip",
            "https://alphacephei.com/vosk/models/vosk-model-small-ru-0.22.zip"
        )
    }
}

/** Progress of [WakeWordDetector.ensureModel]: the download takes 0–80 %, unzipping 80–100 %. */
object WakeModelProgress {
    /**
     * Maps 0–100 onto 0–80 with integer math: 99 becomes 79 and 100 becomes 80.
     */
    @JvmStatic fun scaleDownloadProgress(onProgress: (Int) -> Unit, pct: Int): Any = onProgress(pct * 8 / 10)
    /**
     * Maps 0–100 onto 80–100: 7 becomes 81 and 100 becomes 100.
     */
    @JvmStatic fun scaleUnzipProgress(onProgress: (Int) -> Unit, pct: Int): Any = onProgress(pct / 5 + 80)
}
