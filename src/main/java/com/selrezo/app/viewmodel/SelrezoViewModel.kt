package com.selrezo.app.viewmodel

import android.app.Application
import android.media.MediaRecorder
import android.net.ConnectivityManager
import android.net.Network
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selrezo.app.data.model.AppLanguage
import com.selrezo.app.data.model.CallKind
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.data.model.FavoriteMessage
import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageContent
import com.selrezo.app.data.model.MessageStatus
import com.selrezo.app.data.model.PendingMessage
import com.selrezo.app.data.model.PollUi
import com.selrezo.app.data.model.Translation
import com.selrezo.app.ui.screens.COUNTRIES
import com.selrezo.app.ui.screens.msgPreview
import com.selrezo.app.ui.theme.SfyI18n
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONObject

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

    /** The reply target of the composer, cleared once sent. */
    val replyTo = MutableStateFlow<Message?>(null)
    /** Pinned message ids per chat, from GET /chats/{id}/pinned. */
    val pinnedIds = MutableStateFlow<Map<String, List<String>>>(emptyMap())
    /** Polls by id, from GET /polls/{id} and the socket's poll:vote. */
    val polls = MutableStateFlow<Map<String, PollUi>>(emptyMap())
    /** Messages deleted for me only; kept out of reloaded pages. */
    private val deletedForMe = mutableSetOf<String>()
    private var lastTypingAt = 0L
    private var recorder: MediaRecorder? = null
    internal var recordFile: File? = null
    private var recordStart = 0L

    init {
        // Back online: the offline queue goes out.
        runCatching {
            getApplication<Application>().getSystemService(ConnectivityManager::class.java)
                ?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        if (s.pendingMessages.isNotEmpty()) flushPendingMessages(s.pendingMessages)
                    }
                })
        }
    }

    private fun isOnline(): Boolean = getApplication<Application>()
        .getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true

    /** Loads the newest page of a chat (or the page before [before]), its pins, and marks it read. */
    suspend fun loadMessages(chatId: String, before: Long? = null) {
        val myId = getMyId()
        val page = apiClient.getMessages(chatId, 50, before).map { dtoToMessage(it, myId) }
            .filter { it.id !in deletedForMe }
        mapChats { c ->
            if (c.id != chatId) c
            else if (before != null) c.copy(messages = page.filter { m -> c.messages.none { it.id == m.id } } + c.messages)
            // Messages still being sent stay below the loaded page.
            else c.copy(messages = page + c.messages.filter { m -> m.status == MessageStatus.SENDING && page.none { it.id == m.id } }, unreadCount = 0)
        }
        if (before == null) {
            apiClient.getPinnedIds(chatId)?.let { ids -> pinnedIds.update { it + (chatId to ids) } }
            page.lastOrNull { !it.fromMe }?.let { apiClient.markRead(it.id) }
        }
        page.mapNotNull { it.pollId }.forEach { loadPoll(it) }
    }

    /** Opens the DM with [userId], creating it on the server when there is none yet. */
    fun openDirectChat(userId: String) = openDmWith(userId, "")

    fun startDMWithId(userId: String) = openDmWith(userId, "")

    fun openDmWith(userId: String, name: String, kind: CallKind? = null) {
        launchIO {
            var chat = s.chats.firstOrNull { it.type == ChatType.DM && it.peerId == userId }
            if (chat == null) {
                val dto = apiClient.createChat("dm", name, listOf(userId))
                if (dto == null) { toast("Не удалось открыть чат"); return@launchIO }
                loadChats()
                chat = s.chats.firstOrNull { it.id == dto.id } ?: Chat(dto.id, dto.name, ChatType.DM, peerId = userId)
            }
            state.update { it.copy(activeChat = chat, newChatOpen = false, contactInfoOpen = false, showFavorites = false) }
            if (kind != null) startCall(chat.id, kind)
        }
    }

    /** The contact's name for [senderId], else the author name the message carries. */
    fun displayNameOf(senderId: String?, authorName: String?): String? =
        s.contacts.firstOrNull { it.id == senderId }?.name ?: authorName

    /** Polls (and reminders) follow the group's poll permission: "all" or owners and admins. */
    fun canPoll(chat: Chat): Boolean =
        chat.permPolls == "all" || chat.memberRoles[getMyId()] in listOf("owner", "admin")

    fun setChatSearch(q: String?) = state.update { it.copy(chatSearch = q) }

    fun setDraft(chatId: String, text: String) {
        mapChats { if (it.id == chatId) it.copy(draft = text) else it }
        val now = System.currentTimeMillis()
        if (text.isNotBlank() && now - lastTypingAt > 4_000) {
            lastTypingAt = now
            webRtc.emitChat("typing:start", JSONObject().put("chatId", chatId).put("kind", "text"))
        }
    }

    fun setReply(msg: Message?) { replyTo.value = msg }

    /** Shows the message at once; sends it now, or queues it while offline. */
    fun sendText(chatId: String, text: String) {
        val body = text.trim()
        if (body.isEmpty()) return
        val reply = replyTo.value?.id
        replyTo.value = null
        val msg = newMsg(chatId, true, MessageContent.Text(body), null, null).copy(replyToId = reply)
        addMsg(chatId, msg)
        mapChats { if (it.id == chatId) it.copy(draft = "") else it }
        lastTypingAt = 0L
        webRtc.emitChat("typing:stop", JSONObject().put("chatId", chatId))
        if (isOnline()) sendToServer(chatId, msg.id, body, 0, reply)
        else state.update { it.copy(pendingMessages = it.pendingMessages + PendingMessage(msg.id, chatId, body, msg.timestamp)) }
    }

    fun sendToServer(chatId: String, tempId: String, text: String, attempt: Int, replyToId: String?) {
        launchIO { sendToServerRetry(this, null, chatId, text, replyToId, attempt, tempId) }
    }

    /** Sends one queued message; true once the server has it. */
    suspend fun trySendMessage(p: PendingMessage): Boolean {
        val dto = withContext(Dispatchers.IO) { apiClient.sendMessage(p.chatId, "text", p.text) } ?: return false
        val real = dtoToMessage(dto, getMyId())
        mapChats { c -> if (c.id != p.chatId) c else c.copy(messages = c.messages.map { if (it.id == p.id) real else it }) }
        return true
    }

    /** Typing keep-alive while an attachment uploads. */
    suspend fun keepAlive(chatId: String, kind: String) = keepTyping(this, chatId, kind)

    /** Shows the attachment at once, then uploads it (a location goes as a plain message). */
    fun sendAttachment(chatId: String, content: MessageContent) {
        val msg = newMsg(chatId, true, content, null, null)
        addMsg(chatId, msg)
        if (content is MessageContent.Location) {
            launchIO {
                val meta = buildJsonObject { put("lat", content.lat); put("lon", content.lon) }
                val dto = apiClient.sendMessage(chatId, "location", "${content.lat},${content.lon}", meta)
                if (dto != null) mapChats { c -> if (c.id != chatId) c else c.copy(messages = c.messages.map { if (it.id == msg.id) dtoToMessage(dto, getMyId()) else it }) }
                else { removeMsg(chatId, msg.id); toast("Не удалось отправить") }
            }
            return
        }
        val (local, kind, tk) = when (content) {
            is MessageContent.Image -> Triple(content.uri, "image", "photo")
            is MessageContent.Video -> Triple(content.uri, "video", "video")
            is MessageContent.File -> Triple(content.uri, "file", "file")
            is MessageContent.VoiceMessage -> Triple(content.uri, "voice", "voice")
            is MessageContent.VideoMessage -> Triple(content.uri, "video_note", "video")
            else -> return
        }
        viewModelScope.launch { SendAttachmentWork(this@SelrezoViewModel, local, content, chatId, kind, tk, msg)(this) }
    }

    fun startVoiceRecording(): Boolean {
        val app = getApplication<Application>()
        val f = File(app.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        return runCatching {
            recorder = MediaRecorder(app).apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(f.absolutePath)
                prepare(); start()
            }
            recordFile = f; recordStart = System.currentTimeMillis()
            true
        }.getOrElse { recorder?.release(); recorder = null; toast("Не удалось включить микрофон"); false }
    }

    /** Stops the recording and sends it as a voice message. */
    fun stopVoiceRecording(chatId: String) {
        val f = recordFile ?: return
        val secs = ((System.currentTimeMillis() - recordStart) / 1000).toInt()
        releaseRecorder()
        if (f.exists()) sendAttachment(chatId, MessageContent.VoiceMessage(f.absolutePath, secs))
    }

    fun cancelVoiceRecording() { releaseRecorder(); recordFile?.delete(); recordFile = null }

    private fun releaseRecorder() {
        runCatching { recorder?.stop() }
        recorder?.release(); recorder = null
    }

    /** The recorder's peak since the last call, 0..32767. */
    fun voiceAmplitude(): Int = runCatching { recorder?.maxAmplitude ?: 0 }.getOrDefault(0)

    fun getVoiceAmplitude(): Float = voiceAmplitude() / 32767f

    fun react(chatId: String, msgId: String, emoji: String) { launchIO { reactBody(msgId, emoji) } }

    /** Stars the messages, or unstars them when all are starred already. */
    fun toggleStar(ids: List<String>) {
        if (ids.all { id -> s.favorites.any { it.id == id } }) {
            state.update { st -> st.copy(favorites = st.favorites.filter { it.id !in ids }) }
            return
        }
        val chat = s.chats.firstOrNull { it.id == s.activeChat?.id } ?: s.activeChat ?: return
        state.update { st ->
            st.copy(favorites = st.favorites + chat.messages
                .filter { m -> m.id in ids && st.favorites.none { it.id == m.id } }
                .map { m -> FavoriteMessage(m.id, chat.id, chat.name, if (m.fromMe) "Вы" else displayNameOf(m.senderId, m.authorName) ?: chat.name, msgPreview(m), m.timestamp) })
        }
    }

    fun togglePin(chatId: String, msgId: String) {
        launchIO {
            val pin = msgId !in pinnedIds.value[chatId].orEmpty()
            if (apiClient.pinMessage(chatId, msgId, pin)) pinnedIds.update { m ->
                m + (chatId to if (pin) m[chatId].orEmpty() + msgId else m[chatId].orEmpty() - msgId)
            } else toast("Не удалось закрепить")
        }
    }

    fun reportMessage(msgId: String, code: String) {
        launchIO { toast(if (apiClient.reportMessage(msgId, code)) "Жалоба отправлена" else "Не удалось отправить жалобу") }
    }

    fun addReminder(chatId: String, msgId: String?, preview: String, at: Long) {
        launchIO { toast(apiClient.addReminder(chatId, msgId, preview, at) ?: "Напоминание поставлено") }
    }

    fun forwardMessages(fromChatId: String, ids: List<String>, toChatId: String) {
        launchIO {
            if (!apiClient.forwardMessages(toChatId, fromChatId, ids)) { toast("Не удалось переслать"); return@launchIO }
            loadMessages(toChatId)
            toast("Переслано")
        }
    }

    fun editMessage(chatId: String, msgId: String, text: String) {
        launchIO {
            if (apiClient.editMessage(msgId, text, chatId)) mapChats { c ->
                if (c.id != chatId) c else c.copy(messages = c.messages.map { if (it.id == msgId) it.copy(content = MessageContent.Text(text), edited = true) else it })
            } else toast("Не удалось изменить сообщение")
        }
    }

    fun deleteForEveryone(chatId: String, msgId: String) {
        launchIO { if (apiClient.deleteMessage(msgId)) removeMsg(chatId, msgId) else toast("Не удалось удалить") }
    }

    fun deleteForMe(chatId: String, ids: List<String>) {
        deletedForMe += ids
        mapChats { c -> if (c.id != chatId) c else c.copy(messages = c.messages.filter { it.id !in ids }) }
    }

    fun createPoll(chatId: String, question: String, options: List<String>, multiple: Boolean, anonymous: Boolean) {
        launchIO {
            apiClient.createPoll(chatId, question, options, multiple, anonymous)?.let { toast(it); return@launchIO }
            loadMessages(chatId)
        }
    }

    fun votePoll(pollId: String, idx: Int) {
        launchIO { apiClient.votePollRaw(pollId, idx)?.let { applyPoll(JSONObject(it)) } }
    }

    private suspend fun loadPoll(id: String) { apiClient.getPollRaw(id)?.let { applyPoll(JSONObject(it)) } }

    /** Stores a poll as the server shows it (GET /polls/{id}, a vote answer or poll:vote's `poll`). */
    fun applyPoll(p: JSONObject) {
        val opts = p.getJSONArray("options")
        val votes = p.optJSONObject("votes") ?: JSONObject()
        val poll = PollUi(
            p.getString("id"), p.optString("question"), List(opts.length()) { opts.getString(it) },
            votes.keys().asSequence().associate { k -> k.toInt() to votes.getJSONArray(k).let { a -> List(a.length()) { a.getString(it) } } },
            p.optBoolean("multiple"), p.optBoolean("anonymous"),
        )
        polls.update { it + (poll.id to poll) }
    }

    fun translateMessage(chatId: String, msgId: String, text: String) {
        val lang = s.translateLang
        setTranslation(chatId, msgId, Translation(lang, null, loading = true))
        launchIO {
            val out = apiClient.translate(text, lang.code)
            setTranslation(chatId, msgId, Translation(lang, out.ifBlank { null }))
            if (out.isBlank()) toast("Не удалось перевести")
        }
    }

    fun closeTranslation(chatId: String, msgId: String) = setTranslation(chatId, msgId, null)

    private fun setTranslation(chatId: String, msgId: String, t: Translation?) = mapChats { c ->
        if (c.id != chatId) c else c.copy(messages = c.messages.map { if (it.id == msgId) it.copy(translation = t) else it })
    }

    fun openFavorites() = state.update { it.copy(showFavorites = true, settingsOpen = false) }

    fun closeFavorites() = state.update { it.copy(showFavorites = false) }

    // ── Contacts ──────────────────────────────────────────────────────────────

    // ── Settings ──────────────────────────────────────────────────────────────

    // ── Calls ─────────────────────────────────────────────────────────────────

    // ── Assistant ─────────────────────────────────────────────────────────────

    companion object {
        // ── Java-called statics ───────────────────────────────────────────────
    }
}
