/*
 * Runs a foreground microphone service that alternates between waiting for a wake word and running
 * multi-turn spoken conversations with a remote assistant. onCreate posts the notification and
 * launches loop on a main-dispatcher scope. Each pass of loop chooses to converse, wait on the
 * wake detector, or shut down, based on volatile flags that onStartCommand and converse set.
 * converse records a phrase, sends it through client.ask, publishes the turn and actions to
 * VoiceBus, and plays the reply while a watcher coroutine may cancel playback on barge-in. Every
 * status change goes through update, which re-renders the notification whose buttons feed
 * ACTION_LISTEN, ACTION_PAUSE and ACTION_STOP back into onStartCommand.
 */
package com.selrezo.app.assistant

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.IBinder
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log

import androidx.core.content.ContextCompat

import com.selrezo.app.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Foreground service for Selrezo's voice assistant: waits for the wake word (or the
 * "say" button) and runs spoken conversations. While a call is active it does not
 * listen for the wake word.
 */
class SelrezoVoiceService : Service() {

    /**
     * SupervisorJob keeps a failing child, such as playback, the barge-in watcher or model
     * preparation, from cancelling loop; all of them share this scope and stop together in
     * onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var audio: AudioManager
    private lateinit var client: SelrezoVoiceClient
    lateinit var wake: WakeWordDetector
    /**
     * Last text given to update; notification() shows it and falls back to a default when it is
     * blank.
     */
    private var status = "Скажите «Сафия»"
    /**
     * Written only by the preparation coroutine in ensureWakePrepared; while false, loop never
     * calls wake.await.
     */
    @Volatile private var wakeReady = false
    /**
     * Guards ensureWakePrepared so at most one preparation coroutine exists, including during its
     * one-minute back-off.
     */
    @Volatile private var preparing = false
    @Volatile private var listenNow = false     // set by the "say" button → next conversation
    /**
     * True for the whole of converse; loop skips the wake wait and ACTION_LISTEN cancels instead
     * of queuing while it is set.
     */
    @Volatile private var busy = false
    /**
     * Polled by the recorder callback and between the steps of each turn; converse clears it on
     * entry and in its finally block.
     */
    @Volatile private var cancelNow = false
    @Volatile private var paused = false
    /**
     * Holds the current playback coroutine so cancelConversation can stop audio from
     * onStartCommand.
     */
    private var speakJob: Job? = null

    /** Interpreting mode: longer listening, more turns, and goodbye phrases don't end the conversation. */
    @Volatile private var translatorOn = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        running = true
        audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        client = SelrezoVoiceClient(this)
        wake = WakeWordDetector(this)
        createChannel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 the microphone foreground type is passed explicitly; older versions use
            // the two-argument call.
            startForeground(NOTIF_ID, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        } else {
            startForeground(NOTIF_ID, notification())
        }
        // loop runs until it calls shutdown itself or scope.cancel in onDestroy ends it.
        scope.launch { loop() }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_STOP -> {
                // Turning the preference off here also means a sticky restart will shut down again
                // in loop, unless a button listen is pending.
                getSharedPreferences("selrezo_prefs", Context.MODE_PRIVATE).edit().putBoolean(PREF_WAKE, false).apply()
                shutdown()
            }
            // listenNow is picked up on loop's next pass, and it also satisfies wake.await's stop
            // condition, so a pending wait ends promptly.
            ACTION_LISTEN -> if (busy) cancelConversation() else listenNow = true   // one more turn now
            // Pausing stops loop from calling wake.await; update rebuilds the notification so the
            // button label flips too.
            ACTION_PAUSE -> { paused = !paused; update(if (paused) "На паузе" else "Скажите «Сафия»") }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        running = false
        // Clears status and phase so VoiceBus observers see the assistant as off.
        VoiceBus.status(""); VoiceBus.phase(SelrezoPhase.OFF)
        scope.cancel()
        // runCatching keeps a failing close from skipping super.onDestroy.
        runCatching { wake.close() }
        super.onDestroy()
    }

    /** Cancels the running conversation and any reply being spoken. */
    private fun cancelConversation() {
        // The flag stops recording and the remaining turn steps, while cancelling speakJob cuts
        // the reply off immediately.
        cancelNow = true
        speakJob?.cancel()
    }

    /**
     * Returns true only once the model is present and loaded; download progress goes into the
     * status as a percentage, and an error message is cut to 120 characters.
     */
    private suspend fun prepareWake(): Boolean {
        return try {
            if (!WakeWordDetector.modelReady(this)) {
                update("Загружаю распознавание имени… 0%")
                wake.ensureModel { pct -> reportWakeProgress(this, pct) }
            }
            wake.load()
            update("Скажите «Сафия»"); true
        } catch (e: Exception) {
            Log.e(TAG, "model: ${e.message}")
            update("Не удалось загрузить распознавание имени (${e.message?.take(120) ?: "ошибка"}). Кнопка работает, повторю попытку через минуту."); false
        }
    }

    /** The mic session: dozing (wake word) ⟷ active (conversation). */
    private suspend fun loop() {
        // The checks run in a fixed order: mic permission, the in-call guard, button listens, the
        // wake preference, and only then the wake wait.
        while (true) {
            if (!hasMic()) { update("Нет доступа к микрофону"); shutdown(); return }

            // A listen request during a call is dropped.
            if (listenNow && VoiceBus.inCall.value) {
                // The 300 ms delay keeps the loop from spinning while a call lasts.
                listenNow = false
                delay(300)
                continue
            }

            // A button-triggered listen runs even with the wake word off.
            if (listenNow) {
                Log.d(TAG, "loop: listenNow branch -> converse()")
                listenNow = false
                converse()
                // Without the wake word the service ends after the conversation.
                if (!wakeEnabled(this)) { shutdown(); return }
                continue
            }

            // "Listen for Selrezo" is OFF: no wake-word mic loop — but if a button-triggered
            // conversation is still running, let it finish instead of being killed mid-reply.
            if (!wakeEnabled(this)) {
                if (busy) { delay(300); continue }
                shutdown(); return
            }

            // Starts preparation without waiting for it, so wakeReady may still be false on this
            // pass; the else branch then reports OFF and the loop polls every 300 ms.
            ensureWakePrepared()
            if (wakeReady && !paused && !busy && !VoiceBus.inCall.value) {
                VoiceBus.phase(SelrezoPhase.WAITING)
                // The lambda is the stop condition for wake.await; any pause, conversation, button
                // press, preference change or call ends the wait, and a thrown error counts as not
                // heard.
                val heard = runCatching { wake.await { isLoopBlocked(this) } }
                    .getOrElse {
                        Log.e(TAG, "wake: ${it.message}")
                        false
                    }
                Log.d(TAG, "loop: heard=$heard listenNow=$listenNow busy=$busy paused=$paused wakeReady=$wakeReady")
                // A wait ended by the button returns heard false but listenNow true, so the
                // conversation still starts.
                if (!heard && !listenNow) {
                    delay(150)
                    continue
                }
                listenNow = false
                Log.d(TAG, "loop: calling converse()")
                delay(400)
                converse()
                continue
            } else if (!busy) {
                VoiceBus.phase(SelrezoPhase.OFF)
            }
            delay(300)
        }
    }

    /** Loads the wake-word model in the background; after a failure the next attempt
     *  waits a minute. */
    private fun ensureWakePrepared() {
        // Returns at once when the model is loaded or a preparation is already running or backing
        // off.
        if (wakeReady || preparing) return
        preparing = true
        scope.launch {
            wakeReady = prepareWake()
            // preparing stays true through this delay, so calls during the minute return early
            // instead of retrying.
            if (!wakeReady) delay(60_000)   // back off between broken retries
            preparing = false
        }
    }

    /**
     * One conversation: record a phrase, send it to Selrezo, show and speak the reply,
     * then listen again until silence, a goodbye phrase, a cancel or the turn limit.
     */
    private suspend fun converse() {
        Log.d(TAG, "converse: START")
        busy = true
        cancelNow = false
        var answered = false   // true once Selrezo has produced an actual reply this conversation
        try {
            Earcons.start()
            delay(250)   // let the tone clear before the mic opens
            // Up to 30 turns, or up to 80 while interpreting mode is on.
            for (turn in 0 until 80) {
                if (cancelNow) break
                if (turn >= 30 && !translatorOn) break
                VoiceBus.phase(SelrezoPhase.LISTENING)
                update("Слушаю…")
                // Shorter wait on the first turn, longer while interpreting.
                val wav = VoiceRecorder.recordPhrase(
                    cacheDir,
                    maxMs = if (turn == 0) 5_000L else if (translatorOn) 15_000L else 8_000L,
                    abort = { isCancelRequested(this) },
                    onLevel = { VoiceBus.level(it) },
                )
                // A null recording ends the conversation; only silence on the very first turn
                // without a cancel leaves the louder-please hint in the status.
                if (wav == null) {
                    Log.d(TAG, "converse: wav=null turn=$turn cancelNow=$cancelNow")
                    if (turn == 0 && !cancelNow) update("Не расслышала. Коснитесь и скажите погромче")
                    break
                }
                Log.d(TAG, "converse: wav recorded bytes=${wav.length()}")
                // The recording file is deleted on every path after it exists: here, or right
                // after client.ask.
                if (cancelNow) { wav.delete(); break }

                VoiceBus.phase(SelrezoPhase.THINKING)
                update("Думаю…")
                val r = client.ask(wav)
                wav.delete()
                // A cancel that arrives while client.ask is suspended discards the reply here.
                if (cancelNow) break
                // A null result is reported as no connection to Selrezo.
                if (r == null) { update("Нет связи с Сафией"); break }
                if (r.heard.isBlank() && r.text.isBlank()) break   // nothing recognized — end quietly
                answered = true
                // The turn is published before its actions, in the order the server listed them.
                VoiceBus.turn(VoiceTurn(r.heard, r.text))
                for (action in r.actions) VoiceBus.action(action)
                // Interpreting mode follows the server's translator action.
                r.actions.firstOrNull { it.contains("\"type\":\"translator\"") }
                    ?.let { translatorOn = it.contains("\"on\":true") }

                // A "call" or "answer" action ends the conversation after showing the reply.
                if (r.actions.any { it.contains("\"type\":\"call\"") || it.contains("\"type\":\"answer\"") }) { update(r.text); break }

                // A blank reply skips playback but still goes through the goodbye check below.
                if (r.text.isNotBlank()) {
                    VoiceBus.phase(SelrezoPhase.SPEAKING)
                    update(r.text)
                    // Playback runs as its own child coroutine so the watcher can cancel it
                    // independently while converse waits on join.
                    val speaking = scope.launch {
                        if (r.audioBase64 != null) speak(r.audioBase64) else speakTts(r.text)
                    }
                    speakJob = speaking
                    // No barge-in when the reply itself says her name, so her own voice
                    // can't trigger the wake word.
                    val bargeIn = wakeReady &&
                        !Regex("(?i)(сафи|софи|safiy)").containsMatchIn(r.text)
                    var interrupted = false
                    // Listens for the wake word during playback; when it fires, the reply is
                    // stopped and the next turn starts.
                    val watcher = if (bargeIn) scope.launch {
                        delay(500)   // never let her own first milliseconds self-trigger
                        // await returns true only on a detection; its stop condition ends it when
                        // playback finishes or a cancel arrives, and speaking.isActive is
                        // rechecked so a detection after the reply ended does not count.
                        if (runCatching { wake.await { !speaking.isActive || cancelNow } }.getOrDefault(false)
                            && speaking.isActive
                        ) {
                            interrupted = true
                            Log.d(TAG, "перебили")
                            speaking.cancel()
                        }
                    } else null
                    speaking.join()
                    // The watcher is cancelled and joined so it has finished before the next turn
                    // records.
                    watcher?.cancel(); watcher?.join()
                    // After a barge-in the goodbye check is skipped and the start tone plays
                    // before listening again.
                    if (interrupted && !cancelNow) {
                        Earcons.start(); delay(250)
                        continue   // they talked over her — listen to what they actually said
                    }
                }
                val s = r.heard
                // A goodbye needs a short utterance: "спасибо" (7 characters) ends the
                // conversation, while a 40-character sentence that contains "стоп" does not.
                val wrapUp = s.length < 25 &&
                    s.contains(Regex("(?i)(пока|хватит|стоп|спасибо|bye|stop|хайр|ташаккур|раҳмат|рахмат)"))
                // Interpreting mode ignores goodbye phrases and keeps listening.
                if (!translatorOn && wrapUp) break                                   // goodbye → end quietly
            }
        } finally {
            // Closing earcon once Selrezo has answered or the conversation was cancelled.
            if (answered || cancelNow) Earcons.stop()
            // Clearing busy lets loop go back to the wake wait; the phase and status then match
            // the wake, pause and preference state.
            busy = false; cancelNow = false
            VoiceBus.phase(if (wakeReady && wakeEnabled(this) && !paused) SelrezoPhase.WAITING else SelrezoPhase.OFF)
            update(
                when {
                    paused -> "На паузе"
                    wakeEnabled(this) && wakeReady -> "Скажите «Сафия»"
                    else -> ""
                },
            )
        }
    }

    // ── Audio output: server audio when provided, else on-device Text-to-Speech ──

    private suspend fun speak(b64: String) {
        // Transient focus that lets other audio duck; the finally block below abandons it even
        // when playback is cancelled by a barge-in or cancel.
        val ring = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
            .setAudioAttributes(AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANT)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
            .build()
        audio.requestAudioFocus(ring)
        try { client.play(b64) } finally { audio.abandonAudioFocusRequest(ring) }
    }

    private suspend fun speakTts(text: String) {
        // Suspends until onDone or onError resumes the continuation (or the engine fails to start);
        // cancellation shuts the engine down instead.
        suspendCancellableCoroutine<Unit> { cont ->
            lateinit var tts: TextToSpeech
            // The engine speaks only once it has initialised: a speak call before that is lost.
            tts = TextToSpeech(this) { status ->
                if (status == TextToSpeech.SUCCESS) {
                    tts.language = java.util.Locale("ru")
                    // QUEUE_FLUSH drops anything still queued on this engine before the reply is spoken.
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "selrezo_reply")
                } else { tts.shutdown(); cont.resume(Unit) }
            }
            tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {}
                override fun onDone(utteranceId: String?) { tts.shutdown(); cont.resume(Unit) }
                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) { tts.shutdown(); cont.resume(Unit) }
            })
            cont.invokeOnCancellation { tts.shutdown() }
        }
    }

    // ── Notification ───────────────────────────────────────────────────────────

    private fun update(text: String) { status = text; VoiceBus.status(text); if (running) getSystemService(NotificationManager::class.java)!!.notify(NOTIF_ID, notification()) }

    /**
     * Each button uses its own request code (1–3), so the three PendingIntents stay distinct even
     * though they target the same service.
     */
    private fun action(act: String, title: String, req: Int) = androidx.core.app.NotificationCompat.Action(0, title,
        PendingIntent.getService(this, req, Intent(this, SelrezoVoiceService::class.java).setAction(act), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))

    /**
     * Rebuilt on every update; the status is shown both collapsed and as expanded big text, and
     * the pause button label follows paused.
     */
    private fun notification(): Notification {
        val open = PendingIntent.getActivity(this, 0,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE)
        return androidx.core.app.NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(com.selrezo.app.R.drawable.ic_assistant).setContentTitle("Сафия")
            .setContentText(status.ifBlank { "Готова помочь" })
            .setStyle(androidx.core.app.NotificationCompat.BigTextStyle().bigText(status.ifBlank { "Готова помочь" }))
            .setOngoing(true).setSilent(true).setContentIntent(open)
            .addAction(action(ACTION_LISTEN, "Сказать", 1))
            .addAction(action(ACTION_PAUSE, if (paused) "Продолжить" else "Пауза", 2))
            .addAction(action(ACTION_STOP, "Выключить", 3))
            .build()
    }

    /**
     * stopSelf leads to onDestroy, which cancels the scope and closes the detector.
     */
    private fun shutdown() { stopForeground(STOP_FOREGROUND_REMOVE); stopSelf() }
    private fun hasMic() = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    /**
     * Low importance keeps the ongoing notification quiet; creating a channel that already exists
     * leaves it unchanged.
     */
    private fun createChannel() {
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(CHANNEL, "Сафия", NotificationManager.IMPORTANCE_LOW).apply { setShowBadge(false) })
    }

    companion object {
        const val PREF_WAKE = "selrezo_wake"
        const val ACTION_STOP = "com.selrezo.app.SELREZO_STOP"
        const val ACTION_LISTEN = "com.selrezo.app.SELREZO_LISTEN"
        const val ACTION_PAUSE = "com.selrezo.app.SELREZO_PAUSE"
        private const val CHANNEL = "selrezo_voice"; private const val NOTIF_ID = 7101; private const val TAG = "SelrezoVoiceService"
        /**
         * Set in onCreate and cleared in onDestroy; update and stop read it.
         */
        @Volatile var running: Boolean = false
            private set

        /**
         * Defaults to false, so the wake word stays off until the preference is written.
         */
        fun wakeEnabled(ctx: Context) = ctx.getSharedPreferences("selrezo_prefs", Context.MODE_PRIVATE).getBoolean(PREF_WAKE, false)
        /**
         * Any exception from starting the foreground service is logged and swallowed.
         */
        fun start(ctx: Context) { try { ContextCompat.startForegroundService(ctx, Intent(ctx, SelrezoVoiceService::class.java)) } catch (e: Exception) { Log.e(TAG, "start: ${e.message}") } }
        /**
         * Sends ACTION_STOP only when the service is running, so stopping never starts a fresh
         * instance.
         */
        fun stop(ctx: Context) { if (running) ctx.startService(Intent(ctx, SelrezoVoiceService::class.java).setAction(ACTION_STOP)) }

        /** Starts the service for a single listen. Works with the wake word off. */
        fun listenOnce(ctx: Context) { try { ContextCompat.startForegroundService(ctx, Intent(ctx, SelrezoVoiceService::class.java).setAction(ACTION_LISTEN)) } catch (e: Exception) { Log.e(TAG, "listen: ${e.message}") } }

        /** The recorder's abort check. */
        @JvmStatic fun isCancelRequested(s: SelrezoVoiceService): Boolean = s.cancelNow

        /** Ends the wake wait: a pause, a conversation, a button press, the pref turned off or a call. */
        @JvmStatic fun isLoopBlocked(s: SelrezoVoiceService): Boolean =
            s.paused || s.busy || s.listenNow || !wakeEnabled(s) || VoiceBus.inCall.value

        /** Model download progress into the status. */
        @JvmStatic fun reportWakeProgress(s: SelrezoVoiceService, pct: Int): Any =
            s.update("Загружаю распознавание имени… $pct%")
    }
}
