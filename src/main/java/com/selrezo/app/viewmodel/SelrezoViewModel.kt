package com.selrezo.app.viewmodel

import android.app.Application
import android.speech.tts.TextToSpeech
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selrezo.app.assistant.LookActivity
import com.selrezo.app.assistant.PhoneControl
import com.selrezo.app.assistant.SelrezoPhase
import com.selrezo.app.assistant.SelrezoVoiceClient
import com.selrezo.app.assistant.SelrezoVoiceService
import com.selrezo.app.assistant.VoiceBus
import com.selrezo.app.assistant.VoiceTurn
import com.selrezo.app.data.model.AiMode
import com.selrezo.app.data.model.AppLanguage
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.data.model.MessageContent
import com.selrezo.app.ui.screens.COUNTRIES
import com.selrezo.app.ui.theme.SfyI18n
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Maps a country code to a language code. */
val COUNTRY_LANG: Map<String, String> = mapOf(
    "RU" to "ru", "TJ" to "tg", "KZ" to "kk", "UZ" to "uz", "KG" to "ky", "BY" to "be", "UA" to "uk",
    "US" to "en", "GB" to "en", "DE" to "de", "TR" to "tr", "AE" to "ar", "IR" to "fa", "AF" to "prs",
    "AZ" to "az", "TM" to "tk", "AM" to "hy", "GE" to "ka", "FR" to "fr", "ES" to "es", "IT" to "it",
    "PL" to "pl", "CN" to "zh", "IN" to "hi", "SA" to "ar", "PK" to "ur",
)

/**
 * The app's one view model: [state] holds everything the screens show, and every change goes
 * through `state.update { it.copy(...) }`. Server calls run off the main thread through [launchIO].
 */
class SelrezoViewModel(app: Application) : AndroidViewModel(app) {
    val state = MutableStateFlow(UiState())
    /** The current state. */
    val s: UiState get() = state.value

    /** Runs [block] on the IO dispatcher within the view model's scope. */
    fun launchIO(block: suspend () -> Unit): Job = viewModelScope.launch(Dispatchers.IO) { block() }

    /** Shows a short toast; safe to call from any thread. */
    fun toast(text: String) {
        viewModelScope.launch(Dispatchers.Main) {
            Toast.makeText(getApplication(), text, Toast.LENGTH_SHORT).show()
        }
    }

    // ── Core ──────────────────────────────────────────────────────────────────

    // ── Onboarding ────────────────────────────────────────────────────────────

    /** Set once the user picks a language by hand; a country choice then no longer changes it. */
    private var langPickedManually = false

    fun setPhone(phone: String) = state.update { it.copy(phone = phone, authError = "") }

    /** Selects the country by its flag and dial code and, unless picked by hand, its language. */
    fun setCountry(flag: String, dial: String) {
        val country = COUNTRIES.firstOrNull { it.flag == flag && it.code == dial } ?: return
        state.update { it.copy(selectedCountry = country, selectedDial = dial) }
        // A flag is two regional-indicator letters: they spell the ISO country code.
        val iso = flag.codePoints().toArray().joinToString("") { (it - 0x1F1E6 + 'A'.code).toChar().toString() }
        if (!langPickedManually) {
            AppLanguage.entries.firstOrNull { it.code == COUNTRY_LANG[iso] }?.let { onChangeLang(it) }
        }
    }

    fun onChangeLang(lang: AppLanguage) {
        state.update { it.copy(lang = lang) }
        SfyI18n.set(getApplication(), lang.code, lang.displayName, "", null)
    }

    fun pickLangManually(lang: AppLanguage) {
        langPickedManually = true
        onChangeLang(lang)
    }

    fun submitPhone() {
        if (s.phone.trim().length < 7) state.update { it.copy(authError = "Введи номер телефона") }
    }

    fun startQrLink() {}

    // ── Chat list ─────────────────────────────────────────────────────────────

    // ── Chat ──────────────────────────────────────────────────────────────────

    // ── Contacts ──────────────────────────────────────────────────────────────

    // ── Settings ──────────────────────────────────────────────────────────────

    // ── Calls ─────────────────────────────────────────────────────────────────

    // ── Assistant ─────────────────────────────────────────────────────────────

    /** The chats alone, for the assistant's HUD. */
    val chats: kotlinx.coroutines.flow.StateFlow<List<com.selrezo.app.data.model.Chat>> = state
        .map { it.chats }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The HUD's clock, HH:mm, re-read every 20 s while shown. */
    val clock: kotlinx.coroutines.flow.StateFlow<String> = flow {
        while (true) { emit(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())); delay(20_000) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date()))

    /** The assistant's screen on top of the app: 0 none, 1 the orb, 2 the HUD. */
    val assistantScreen = MutableStateFlow(0)
    fun openAssistant(screen: Int = 1) { assistantScreen.value = screen }
    fun closeAssistant() { assistantScreen.value = 0 }

    fun unreadOf(chat: com.selrezo.app.data.model.Chat): Int = chat.unreadCount

    fun setAiMode(mode: AiMode) = state.update { it.copy(aiMode = mode) }

    /** Wake word on or off: persisted for the voice service, which this starts or stops. */
    fun setSelrezoWake(on: Boolean) {
        val app = getApplication<Application>()
        app.getSharedPreferences("selrezo_prefs", 0).edit().putBoolean(SelrezoVoiceService.PREF_WAKE, on).apply()
        state.update { it.copy(selrezoWake = on) }
        if (on) SelrezoVoiceService.start(app) else SelrezoVoiceService.stop(app)
    }

    /** Driving mode: incoming messages and calls are read aloud. */
    fun setSelrezoDriving(on: Boolean) = state.update { it.copy(selrezoDriving = on) }

    /** One spoken turn with Selrezo; while she is listening, thinking or speaking, a tap ends it. */
    fun talkToSelrezo() = SelrezoVoiceService.listenOnce(getApplication())

    fun toggleAssistant() = talkToSelrezo()

    /** Asks Selrezo about a photo; the reply is shown on the HUD and spoken. */
    fun askAboutPhoto(uri: android.net.Uri, question: String = "") = launchIO {
        val app = getApplication<Application>()
        VoiceBus.phase(SelrezoPhase.THINKING); VoiceBus.status("Смотрю…")
        val jpeg = runCatching { app.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
        val r = jpeg?.let { SelrezoVoiceClient(app).askPhoto(it, question) }
        if (r == null) { VoiceBus.phase(SelrezoPhase.OFF); VoiceBus.status("Нет связи с Сафией"); return@launchIO }
        VoiceBus.turn(VoiceTurn(r.heard, r.text)); VoiceBus.status(r.text); VoiceBus.phase(SelrezoPhase.SPEAKING)
        if (r.audioBase64 != null) SelrezoVoiceClient(app).play(r.audioBase64) else announce(r.text)
        VoiceBus.phase(SelrezoPhase.OFF)
    }

    /**
     * Runs one action from an assistant reply (a JSON object): its "type" names an app action,
     * else its "op" is a phone action for [PhoneControl].
     */
    fun handleAssistantAction(json: String) {
        val o = runCatching { org.json.JSONObject(json) }.getOrNull() ?: return
        val app = getApplication<Application>()
        when (o.optString("type")) {
            "translator" -> setAiMode(if (o.optBoolean("on")) AiMode.TRANSLATE else AiMode.ASSISTANT)
            "look" -> app.startActivity(android.content.Intent(app, LookActivity::class.java)
                .putExtra(LookActivity.EXTRA_Q, o.optString("question"))
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
            else -> if (o.has("op")) viewModelScope.launch(Dispatchers.Main) { PhoneControl.run(app, o) }
        }
    }

    /** Text-to-speech callbacks by utterance id, run by [AnnounceListener] when speaking ends. */
    val ttsDone = ConcurrentHashMap<String, () -> Unit>()
    private var ttsReady = false
    private val ttsQueue = ArrayList<Pair<String, String>>()
    private val tts: TextToSpeech by lazy {
        TextToSpeech(getApplication()) { status ->
            viewModelScope.launch(Dispatchers.Main) {
                ttsReady = status == TextToSpeech.SUCCESS
                if (ttsReady) ttsQueue.forEach { (text, id) -> tts.speak(text, TextToSpeech.QUEUE_ADD, null, id) }
                ttsQueue.clear()
            }
        }.apply { language = Locale("ru"); setOnUtteranceProgressListener(AnnounceListener(this@SelrezoViewModel)) }
    }

    /** Reads [text] aloud (queued after what is being read); [done] runs once it has been spoken. */
    fun announce(text: String, done: (() -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.Main) {
            val id = UUID.randomUUID().toString()
            done?.let { ttsDone[id] = it }
            if (ttsReady) tts.speak(text, TextToSpeech.QUEUE_ADD, null, id) else { ttsQueue += text to id; tts }
        }
    }

    init {
        val app = getApplication<Application>()
        state.update { it.copy(selrezoWake = SelrezoVoiceService.wakeEnabled(app),
            batteryLevel = runCatching { PhoneControl.deviceJson(app).optInt("battery", -1) }.getOrDefault(-1)) }
        // Actions from spoken replies (the voice service) and photos taken by LookActivity.
        viewModelScope.launch { VoiceBus.actions.collect { handleAssistantAction(it) } }
        viewModelScope.launch { LookActivity.result.collect { (uri, q) -> askAboutPhoto(uri, q) } }
        PhoneControl.watchBattery(app) { if (s.selrezoDriving || SelrezoVoiceService.running) announce(it) }
        // Driving mode or spoken announcements: read new incoming messages and calls aloud.
        viewModelScope.launch {
            state.map { st -> st.chats.flatMap { c -> c.messages.filter { !it.fromMe }.map { c to it } }
                .maxByOrNull { it.second.timestamp } }
                .distinctUntilChanged { a, b -> a?.second?.id == b?.second?.id }.drop(1).collect { last ->
                    val (c, m) = last ?: return@collect
                    val text = (m.content as? MessageContent.Text)?.body ?: "вложение"
                    val line = "${m.authorName ?: c.name}: $text"
                    state.update { it.copy(selrezoLastIncoming = line) }
                    if (s.selrezoDriving && s.notifySettings.announce && s.activeChat?.id != c.id && c.type != ChatType.AI) announce(line)
                }
        }
        viewModelScope.launch {
            state.map { it.incomingCall }.distinctUntilChanged().collect { call ->
                if (call != null && s.selrezoDriving && s.notifySettings.announce) announce("Звонит ${call.fromName}")
            }
        }
    }

    companion object {
        // ── Java-called statics ───────────────────────────────────────────────
    }
}
