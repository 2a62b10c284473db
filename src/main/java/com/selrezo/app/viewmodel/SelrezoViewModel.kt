package com.selrezo.app.viewmodel

import android.app.Application
import android.media.MediaRecorder
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.Manifest
import android.content.Intent
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.content.ContextCompat
import com.selrezo.app.data.api.WebRtcManager
import com.selrezo.app.data.model.CallKind
import com.selrezo.app.data.model.CallPhase
import com.selrezo.app.data.model.CallState
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.data.model.GroupCallState
import com.selrezo.app.data.model.GroupParticipant
import com.selrezo.app.data.model.IncomingCall
import com.selrezo.app.service.SelrezoConnectionService
import com.google.firebase.messaging.FirebaseMessaging
import org.webrtc.VideoTrack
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
import com.selrezo.app.data.api.ApiMessage
import com.selrezo.app.data.api.CHAT_EVENTS
import com.selrezo.app.data.api.MessageDto
import com.selrezo.app.data.api.SelrezoApiClient
import com.selrezo.app.data.model.AiMode
import com.selrezo.app.data.model.AppLanguage
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatFolder
import com.selrezo.app.data.model.FavoriteMessage
import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageContent
import com.selrezo.app.data.model.MessageStatus
import com.selrezo.app.data.model.Story
import com.selrezo.app.data.model.PendingMessage
import com.selrezo.app.data.model.PollUi
import com.selrezo.app.data.model.Translation
import com.selrezo.app.data.model.BackupState
import com.selrezo.app.data.model.ChatSettings
import com.selrezo.app.data.model.EnergySettings
import com.selrezo.app.data.model.NotifySettings
import com.selrezo.app.data.model.PrivacySettings
import com.selrezo.app.data.model.TwoStepState
import com.selrezo.app.e2e.E2E
import com.selrezo.app.ui.screens.COUNTRIES
import com.selrezo.app.ui.screens.msgPreview
import com.selrezo.app.ui.theme.SfyI18n
import java.io.File
import java.io.ByteArrayOutputStream
import org.json.JSONObject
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
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.math.BigInteger
import java.security.MessageDigest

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

    val apiClient = SelrezoApiClient(app)

    /** The signed-in user's id ("" while signed out). */
    fun getMyId(): String = apiClient.userId.orEmpty()

    fun myUserId(): String = getMyId()

    /** Applies [f] to every chat; the open chat follows its updated copy. */
    fun mapChats(f: (Chat) -> Chat) = state.update { st ->
        val chats = st.chats.map(f)
        st.copy(chats = chats, activeChat = st.activeChat?.let { a -> chats.firstOrNull { it.id == a.id } ?: a })
    }

    /** Appends [msg] to its chat unless a message with its id is already there. */
    fun addMsg(chatId: String, msg: Message) = mapChats { c -> if (c.id != chatId) c else addMessageToChat(msg, c) }

    fun removeMsg(chatId: String, msgId: String) = mapChats { applyDeleteForEveryone(it, chatId, msgId) }

    fun newMsg(chatId: String, fromMe: Boolean, content: MessageContent, authorName: String? = null, aiMode: String? = null) =
        Message(chatId = chatId, fromMe = fromMe, authorName = authorName, content = content, aiMode = aiMode,
            status = if (fromMe) MessageStatus.SENDING else MessageStatus.READ, senderId = if (fromMe) getMyId() else null)

    /** A server message (already decrypted by the client) as the screens show it. */
    fun dtoToMessage(d: MessageDto, myId: String): Message =
        jsonToMessage(JSONObject(Json.encodeToString(MessageDto.serializer(), d)), myId)

    /** A message as the server or the socket sends it: type, content and meta become [MessageContent]. */
    fun jsonToMessage(o: JSONObject, myId: String): Message {
        val meta = o.optJSONObject("meta") ?: JSONObject()
        val url = meta.optString("url")
        val body = o.optString("content")
        val content = when (o.optString("type", "text")) {
            "image" -> MessageContent.Image(url)
            "video" -> MessageContent.Video(url)
            "voice", "audio" -> MessageContent.VoiceMessage(url, meta.optInt("duration"))
            "videomsg" -> MessageContent.VideoMessage(url, meta.optInt("duration"))
            "file" -> MessageContent.File(meta.optString("name", body), url, meta.optLong("size"))
            "location" -> MessageContent.Location(meta.optDouble("lat"), meta.optDouble("lon"))
            else -> MessageContent.Text(body)
        }
        val reactions = o.optJSONObject("reactions")?.let { r ->
            r.keys().asSequence().associateWith { k -> r.getJSONArray(k).let { a -> List(a.length()) { a.getString(it) } } }
        } ?: emptyMap()
        val senderId = o.optString("senderId").ifEmpty { null }
        return Message(
            id = o.getString("id"), chatId = o.optString("chatId"), fromMe = senderId == myId,
            authorName = o.optString("senderName").ifEmpty { null }, content = content,
            timestamp = o.optLong("ts", System.currentTimeMillis()),
            status = when (o.optString("status")) {
                "read" -> MessageStatus.READ; "delivered" -> MessageStatus.DELIVERED; else -> MessageStatus.SENT
            },
            edited = o.optBoolean("edited"), replyToId = o.optString("replyTo").ifEmpty { null },
            reactions = reactions, forwarded = meta.has("forwarded_from"), senderId = senderId,
            pollId = o.optString("pollId").ifEmpty { null },
        )
    }

    /** GET /chats into state.chats (last messages decrypted by the client), the AI chat first. */
    suspend fun loadChats() {
        val myId = getMyId()
        val dtos = apiClient.getChats()
        val chats = dtos.map { d ->
            val old = s.chats.firstOrNull { it.id == d.id }
            val last = d.lastMsg?.let { runCatching { jsonToMessage(JSONObject(it.toString()), myId) }.getOrNull() }
            Chat(
                id = d.id, name = d.name,
                type = when (d.type) { "group" -> ChatType.GROUP; "channel" -> ChatType.CHANNEL; "ai" -> ChatType.AI; else -> ChatType.DM },
                isPinned = d.pinned, isOnline = d.online, lastSeen = (d.lastSeen as? JsonPrimitive)?.longOrNull,
                members = d.members.mapNotNull { (it["id"] as? JsonPrimitive)?.contentOrNull },
                memberNames = d.members.associate { m -> (m["id"] as? JsonPrimitive)?.contentOrNull.orEmpty() to (m["name"] as? JsonPrimitive)?.contentOrNull.orEmpty() },
                memberRoles = d.members.associate { m -> (m["id"] as? JsonPrimitive)?.contentOrNull.orEmpty() to ((m["role"] as? JsonPrimitive)?.contentOrNull ?: "member") },
                permMembers = (d.perms?.get("members") as? JsonPrimitive)?.contentOrNull ?: "admins",
                permPolls = (d.perms?.get("polls") as? JsonPrimitive)?.contentOrNull ?: "all",
                messages = old?.messages?.takeIf { it.isNotEmpty() } ?: listOfNotNull(last),
                draft = old?.draft.orEmpty(), unreadCount = old?.unreadCount ?: 0,
                peerId = d.peerId, isMuted = d.muted, isBlocked = d.blocked, avatar = d.avatar ?: d.peerAvatar,
            )
        }
        state.update { st ->
            st.copy(
                chats = SeedData.chats.filter { seed -> chats.none { it.id == seed.id } }.map { seed -> st.chats.firstOrNull { it.id == seed.id } ?: seed } + chats,
                archivedIds = dtos.filter { it.archived }.map { it.id }.toSet(),
            )
        }
    }

    /** After a sign-in (or at start with a saved token): keep the token, set up E2E, load the account. */
    fun signedIn(token: String, userId: String) {
        apiClient.setToken(token)
        apiClient.userId = userId
        state.update { it.copy(authed = true, authLoading = false, authError = "") }
        launchIO {
            apiClient.initE2E(userId)
            loadChats()
            loadSettings()
            loadContacts()
            connectSocket()
            startConnectionService()
            FirebaseMessaging.getInstance().token.addOnSuccessListener { ViewModelCommandLambda(this, 4).invoke(it) }
        }
    }

    /** Forgets the session on this device and returns to the phone step. */
    fun signOut() {
        webRtc.disconnect()
        SelrezoConnectionService.stop(getApplication())
        apiClient.logout()
        apiClient.userId = null
        state.value = UiState()
    }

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
        // The i18n endpoint sits at the API server's origin ("<origin>/api/i18n").
        SfyI18n.set(getApplication(), lang.code, lang.displayName, apiClient.baseUrl.removeSuffix("/api"), apiToken(this))
    }

    fun pickLangManually(lang: AppLanguage) {
        langPickedManually = true
        onChangeLang(lang)
    }

    /** The number as the server keys accounts: dial code and digits, e.g. "+79123456789". */
    private fun fullPhone(): String = s.selectedDial + s.phone.filter { it.isDigit() }

    /** "Получить код": a new number goes on to registration, a known one gets a code. */
    fun submitPhone() {
        if (s.phone.count { it.isDigit() } < 7) {
            state.update { it.copy(authError = "Введи номер телефона") }
            return
        }
        state.update { it.copy(authLoading = true, authError = "") }
        launchIO {
            val check = apiClient.checkPhone(fullPhone())
            when {
                check == null -> state.update { it.copy(authLoading = false, authError = "Нет соединения с сервером") }
                check["exists"] != true -> state.update {
                    it.copy(authLoading = false, authMode = AuthMode.REGISTER, autoSwitchedToRegister = true,
                        onboardingStep = OnboardingStep.NAME)
                }
                else -> {
                    state.update { it.copy(authMode = AuthMode.LOGIN) }
                    sendCode(null)
                }
            }
        }
    }

    /** Asks the server for a code (by mail when [email] is given) and shows the code step. */
    private suspend fun sendCode(email: String?) {
        val (ok, error) = apiClient.sendOtpChecked(fullPhone(), email)
        state.update {
            if (!ok) it.copy(authLoading = false, authError = error)
            else it.copy(
                authLoading = false, authError = "", otp = "", otpStatus = "idle", onboardingStep = OnboardingStep.OTP,
                authDevCode = apiClient.devCode.orEmpty(), otpChannel = apiClient.otpChannel.orEmpty(),
                otpMaskedEmail = apiClient.maskedEmail.orEmpty(),
            )
        }
    }

    fun setUserName(name: String) = state.update { it.copy(userName = name, authError = "") }

    fun setRegEmail(email: String) = state.update { it.copy(regEmail = email, authError = "") }

    /** Registration: refuses an address the mail server bounced, else mails the code. */
    fun requestAuthCode() {
        state.update { it.copy(authLoading = true, authError = "") }
        launchIO {
            if (apiClient.emailBounced(s.regEmail)) {
                state.update { it.copy(authLoading = false, authError = "Письма на этот адрес не доходят — проверьте email") }
            } else sendCode(s.regEmail)
        }
    }

    /** Sends the registration code (again) to the entered email. */
    fun sendOtpAfterName() {
        state.update { it.copy(authLoading = true, authError = "") }
        launchIO { sendCode(s.regEmail) }
    }

    fun setOtp(code: String) = state.update { it.copy(otp = code, authError = "", otpStatus = "idle") }

    /** Token and user of a new account, held until the terms are accepted. */
    private var registered: Pair<String, String>? = null

    /** Checks the code: logs in (or asks for the 2-step password), or creates the account. */
    fun submitOtp() {
        val st = s
        if (st.authLoading) return
        state.update { it.copy(authLoading = true, authError = "", otpStatus = "loading") }
        launchIO {
            val register = st.authMode == AuthMode.REGISTER
            val r = if (register) apiClient.register(fullPhone(), st.otp, st.userName, st.regEmail)
            else apiClient.login(fullPhone(), st.otp)
            when {
                r != null && register -> {
                    registered = r.token to r.user.id
                    state.update { it.copy(authLoading = false, otpStatus = "ok", onboardingStep = OnboardingStep.TOS) }
                }
                r != null -> {
                    state.update { it.copy(authLoading = false, otpStatus = "ok") }
                    signedIn(r.token, r.user.id)
                }
                !register && apiClient.pending2fa != null -> state.update {
                    it.copy(authLoading = false, otpStatus = "idle", login2faHint = apiClient.pending2faHint,
                        login2faPassword = "", onboardingStep = OnboardingStep.PASSWORD)
                }
                else -> state.update { it.copy(authLoading = false, otpStatus = "error", authError = apiClient.authFailure ?: "Неверный код") }
            }
        }
    }

    /** Back to the email of the registration step, to correct it. */
    fun backToEmail() = state.update {
        it.copy(onboardingStep = OnboardingStep.NAME, otp = "", otpStatus = "idle", authError = "", authLoading = false)
    }

    /** One step back: from the code of a new account to its name and email, else to the phone. */
    fun onboardingBack() = state.update {
        val back = if (it.onboardingStep == OnboardingStep.OTP && it.authMode == AuthMode.REGISTER) OnboardingStep.NAME
        else OnboardingStep.PHONE
        it.copy(onboardingStep = back, otp = "", otpStatus = "idle", authError = "", authLoading = false, login2faPassword = "")
    }

    fun setTosAgreed(agreed: Boolean) = state.update { it.copy(tosAgreed = agreed) }

    /** The terms of a new account are accepted: it signs in. */
    fun acceptTos() {
        val (token, userId) = registered ?: return
        registered = null
        launchIO { signedIn(token, userId) }
    }

    fun setLogin2faPassword(password: String) = state.update { it.copy(login2faPassword = password, authError = "") }

    /** The 2-step password after a code login; a wrong one shows the server's error. */
    fun submitLogin2fa() {
        state.update { it.copy(authLoading = true, authError = "") }
        launchIO {
            val r = try {
                apiClient.login2fa(s.login2faPassword)
            } catch (e: Exception) {
                state.update { it.copy(authLoading = false, authError = e.message ?: "Неверный пароль") }
                return@launchIO
            }
            if (r == null) {
                state.update { it.copy(authLoading = false, onboardingStep = OnboardingStep.PHONE, authError = "Вход устарел — начните заново") }
            } else {
                state.update { it.copy(authLoading = false, login2faPassword = "") }
                signedIn(r.token, r.user.id)
            }
        }
    }

    /** The id of the login QR this new device shows while the main phone has to approve it. */
    val qrLinkId = MutableStateFlow<String?>(null)

    /** QR login on a new device: shows the server's QR and polls it until the main phone approves. */
    fun startQrLink() {
        state.update { it.copy(authError = "") }
        launchIO {
            val id = apiClient.qrLinkStart()
            if (id == null) {
                state.update { it.copy(authError = "Не удалось получить QR-код") }
                return@launchIO
            }
            qrLinkId.value = id
            while (qrLinkId.value == id) {
                val (status, auth) = apiClient.qrLinkPoll(id)
                when {
                    auth != null -> {
                        qrLinkId.value = null
                        signedIn(auth.token, auth.user.id)
                    }
                    status == "expired" || status == "rejected" -> {
                        qrLinkId.value = null
                        state.update { it.copy(authError = if (status == "rejected") "Вход отклонён" else "QR-код устарел — попробуйте снова") }
                    }
                    else -> delay(1500)
                }
            }
        }
    }

    fun cancelQrLink() {
        qrLinkId.value = null
    }

    // ── Chat list ─────────────────────────────────────────────────────────────

    /** The socket.io connection: the chat events here, the call signalling in the Calls section. */
    val webRtc = WebRtcManager(app)
    private val typingClear = HashMap<String, Job>()

    /** Connects the chat socket with the saved token; each event reaches [onSocketEvent]. */
    fun connectSocket() {
        val token = apiClient.token ?: return
        webRtc.connect(this, apiClient.apiBase, token)
    }

    /** GET /folders into state.folders. */
    suspend fun loadFolders() {
        val folders = apiClient.getFolders().map { ChatFolder(it.id, it.name, it.icon, it.chatIds) }
        state.update { it.copy(folders = folders) }
    }

    /** Applies one chat socket event to the state. */
    fun onSocketEvent(ev: String, d: JSONObject) {
        val chatId = d.optString("chatId")
        val fromOther = d.optString("userId") != getMyId()
        when (ev) {
            "message:new", "message:edited" -> {
                if (s.chats.none { it.id == chatId }) { launchIO { loadChats() }; return }
                apiClient.e2e?.decryptSocket(d)
                val m = jsonToMessage(d, getMyId())
                val open = s.activeChat?.id == chatId
                mapChats { applySocketMessage(m, ev == "message:new" && !m.fromMe && !open, chatId, it) }
                if (open && !m.fromMe && ev == "message:new") launchIO { apiClient.markRead(m.id) }
            }
            "message:read" ->
                if (fromOther) mapChats { applyReadByPeer(it, chatId, d.optString("msgId")) }
                else mapChats { applyReadByMe(chatId, it) }
            "message:delivered" -> mapChats { applyDelivered(it, chatId, d.optString("msgId")) }
            "message:deleted" -> mapChats { applySocketDelete(d.optString("msgId"), it) }
            "typing:start", "typing:stop" -> if (fromOther) {
                val on = ev == "typing:start"
                mapChats { applyTyping(chatId, on, d.optString("kind", "text"), it) }
                typingClear.remove(chatId)?.cancel()
                if (on) typingClear[chatId] = launchIO { clearTypingAfterDelay(chatId) }
            }
            "user:online", "user:offline" -> {
                val lastSeen = if (d.isNull("lastSeen")) null else d.optLong("lastSeen")
                mapChats { applyPresence(d.optString("userId"), ev == "user:online", lastSeen, it) }
            }
            "chat:new" -> launchIO { loadChats() }
            "chat:updated" -> {
                val id = d.optString("id")
                val fields = LinkedHashMap<String, Any?>().apply { d.keys().forEach { put(it, d.opt(it)) } }
                mapChats { applyChatUpdate(id, fields, it) }
                state.update { it.copy(archivedIds = if (d.optBoolean("archived")) it.archivedIds + id else it.archivedIds - id) }
            }
            "chat:removed" -> state.update {
                val gone = it.activeChat?.id == chatId
                it.copy(chats = it.chats.filterNot { c -> c.id == chatId }, activeChat = it.activeChat?.takeIf { !gone }, contactInfoOpen = it.contactInfoOpen && !gone)
            }
            "poll:vote" -> d.optJSONObject("poll")?.let { applyPoll(it) }
            "reminder:due" -> toast("Напоминание: " + d.optString("preview"))
            "block:changed" -> launchIO { loadChats() }
            "session:terminated" -> { webRtc.disconnect(); signOut() }
        }
    }

    /** Opens [chat]: makes it the active chat, clears its unread count and marks it read on the server. */
    fun openChat(chat: Chat) {
        state.update { it.copy(activeChat = chat) }
        mapChats { applyChatOpened(chat.id, it) }
        chat.messages.lastOrNull { !it.fromMe }?.let { m -> launchIO { apiClient.markRead(m.id) } }
    }

    fun openArchive() = state.update { it.copy(showArchive = true) }
    fun closeArchive() = state.update { it.copy(showArchive = false) }

    /** Pins or unpins [chat] (PATCH /chats/{id}/prefs). */
    fun togglePinChat(chat: Chat) {
        mapChats { applyPinToggle(chat, it) }
        launchIO { apiClient.chatPrefs(chat.id, null, !chat.isPinned) }
    }

    fun setActiveFolder(id: String) = state.update { it.copy(activeFolder = id) }

    fun deleteFolder(id: String) {
        state.update { it.copy(folders = it.folders.filterNot { f -> f.id == id }, activeFolder = if (it.activeFolder == id) "all" else it.activeFolder) }
        launchIO { apiClient.deleteFolder(id) }
    }

    /** Makes a folder named [name] (📁) on the server and adds it to the state; a blank name makes none. */
    fun createFolder(name: String) {
        if (name.isBlank()) return
        launchIO {
            val f = apiClient.createFolder(name.trim(), "📁") ?: return@launchIO toast("Не удалось создать папку")
            state.update { it.copy(folders = it.folders + ChatFolder(f.id, f.name, f.icon, f.chatIds)) }
        }
    }

    fun addChatToFolder(folderId: String, chatId: String) {
        state.update { it.copy(folders = it.folders.map { f -> if (f.id == folderId && chatId !in f.chatIds) f.copy(chatIds = f.chatIds + chatId) else f }) }
        launchIO { apiClient.addChatToFolder(folderId, chatId) }
    }

    fun removeChatFromFolder(folderId: String, chatId: String) {
        state.update { it.copy(folders = it.folders.map { f -> if (f.id == folderId) f.copy(chatIds = f.chatIds - chatId) else f }) }
        launchIO { apiClient.removeChatFromFolder(folderId, chatId) }
    }

    /** A story opened from the story row counts as viewed. */
    fun openStory(story: Story) = markStoryViewed(story.id)

    fun markStoryViewed(id: String) = state.update { it.copy(stories = it.stories.map { s -> if (s.id == id) s.copy(viewed = true) else s }) }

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
                        flushOfflineQueue(this@SelrezoViewModel)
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
            else mergePendingMessages(ArrayList(page), c)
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
        mapChats { applyDraftCleared(chatId, it) }
        if (s.chats.firstOrNull { it.id == chatId }?.type == ChatType.AI) { aiReply(chatId, body); return }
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
        mapChats { SentTextMapper.replaceMessageInChat(p.chatId, real, p.id, it) }
        return true
    }

    /** Typing keep-alive while an attachment uploads. */
    suspend fun keepAlive(chatId: String, kind: String) = keepTyping(this, chatId, kind)

    /** Shows the attachment at once, then uploads it (a location goes as a plain message). */
    fun sendAttachment(chatId: String, content: MessageContent) {
        val msg = newMsg(chatId, true, content, null, null)
        addMsg(chatId, msg)
        if (content is MessageContent.Location) { sendLocation(chatId, content, msg); return }
        val (local, kind, typingKind) = when (content) {
            is MessageContent.Image -> Triple(content.uri, "image", "photo")
            is MessageContent.Video -> Triple(content.uri, "video", "video")
            is MessageContent.File -> Triple(content.uri, "file", "file")
            is MessageContent.VoiceMessage -> Triple(content.uri, "voice", "voice")
            is MessageContent.VideoMessage -> Triple(content.uri, "video_note", "video")
            else -> return
        }
        viewModelScope.launch { SendAttachmentWork(this@SelrezoViewModel, local, content, chatId, kind, typingKind, msg)(this) }
    }

    /** A location goes as a plain message. */
    private fun sendLocation(chatId: String, content: MessageContent.Location, msg: Message) = launchIO {
        val meta = buildJsonObject { put("lat", content.lat); put("lon", content.lon) }
        val dto = apiClient.sendMessage(chatId, "location", "${content.lat},${content.lon}", meta)
        if (dto != null) mapChats { SentAttachmentMapper.replaceMessage(chatId, msg, dtoToMessage(dto, getMyId()), it) }
        else { removeMsg(chatId, msg.id); toast("Не удалось отправить") }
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

    fun react(chatId: String, msgId: String, emoji: String) {
        @Suppress("UNCHECKED_CAST") mapChats(ReactionToggleLambda(chatId, msgId, emoji, getMyId()) as (Chat) -> Chat)
        launchIO { sendReaction(msgId, emoji) }
    }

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
            if (apiClient.editMessage(msgId, text, chatId)) mapChats { editMessageText(chatId, msgId, text, it) } else toast("Не удалось изменить сообщение")
        }
    }

    fun deleteForEveryone(chatId: String, msgId: String) {
        launchIO { if (apiClient.deleteMessage(msgId)) removeMsg(chatId, msgId) else toast("Не удалось удалить") }
    }

    fun deleteForMe(chatId: String, ids: List<String>) {
        deletedForMe += ids
        mapChats { applyDeleteForMe(chatId, ids, it) }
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
            votes.keys().asSequence().associate { readPollVotes(votes, it) },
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
        if (c.id != chatId) c else updateMsgTranslation(msgId, t, c)
    }

    fun openFavorites() = state.update { it.copy(showFavorites = true, settingsOpen = false) }

    fun closeFavorites() = state.update { it.copy(showFavorites = false) }

    /** The mic's release: a recording of 0.8 to 60 s goes out as a voice message, a shorter or longer one is dropped. */
    @Synchronized
    fun sendVoiceNote(chatId: String) {
        if (recorder == null) return
        if (System.currentTimeMillis() - recordStart in 801L until 60_000L) stopVoiceRecording(chatId) else cancelVoiceRecording()
    }

    // ── Contacts ──────────────────────────────────────────────────────────────

    /** The "my QR code" dialog is open. */
    val qrOpen = MutableStateFlow(false)
    /** A scanned login QR waiting for approval: (qr id, device, ip). */
    val qrConfirm = MutableStateFlow<Triple<String, String, String>?>(null)
    /** The safety-code dialog: (chat name, code or null while the chat is not encrypted). */
    val safetyCode = MutableStateFlow<Pair<String, String?>?>(null)

    /** Contacts and incoming contact requests; run after sign-in. */
    suspend fun loadContacts() {
        // The server lists pending requests either way among the contacts: only real ones are kept.
        val contacts = apiClient.getContacts().filter { it.relation == "contact" }
        val requests = apiClient.getContactRequests()
        state.update { it.copy(contacts = contacts, contactRequests = requests) }
    }

    fun setContactSearch(q: String) = state.update {
        if (q.isBlank()) it.copy(contactSearch = q, contactSearchResults = emptyList(), contactSearchResult = null, contactSearchError = "")
        else it.copy(contactSearch = q)
    }

    /** Searches people by the query: an exact phone number first, then names and number parts. */
    fun searchContactByPhone() {
        val q = s.contactSearch.trim()
        if (q.length < 2) return
        state.update { it.copy(contactSearchLoading = true, contactSearchError = "") }
        launchIO {
            val exact = if (q.count { it.isDigit() } >= 7) apiClient.searchContactByPhone(q) else null
            val found = (listOfNotNull(exact) + apiClient.searchPeople(q)).distinctBy { it.id }
            if (s.contactSearch.trim() != q) return@launchIO
            state.update {
                it.copy(
                    contactSearchLoading = false, contactSearchResult = exact, contactSearchResults = found,
                    contactSearchError = if (found.isEmpty()) "Никого не найдено" else "",
                )
            }
        }
    }

    /** Adds [userId] to contacts: a request, or a contact at once when they had asked first. */
    fun addContactDirect(userId: String) = launchIO {
        when (apiClient.requestContact(userId)) {
            null -> toast("Не удалось добавить контакт")
            "contact" -> toast("Добавлен в контакты")
            else -> toast("Заявка в контакты отправлена")
        }
        loadContacts(); refreshContactSearch()
    }

    fun cancelContactRequest(reqId: String) = launchIO {
        if (apiClient.cancelContactRequest(reqId)) toast("Заявка отменена")
        loadContacts(); refreshContactSearch()
    }

    fun respondFromSearch(reqId: String, accept: Boolean) = launchIO {
        apiClient.respondContactRequest(reqId, if (accept) "accept" else "decline")
        loadContacts(); refreshContactSearch()
    }

    /** Re-runs the open search so rows show the new relation. */
    private suspend fun refreshContactSearch() {
        val q = s.contactSearch.trim()
        if (q.length >= 2) state.update { st -> st.copy(contactSearchResults = apiClient.searchPeople(q)) }
    }

    fun removeContact(userId: String) = launchIO {
        if (apiClient.removeContact(userId)) toast("Удалён из контактов") else toast("Не удалось удалить контакт")
        loadContacts()
    }

    /** Sets the name [userId] has in my contacts; an empty name clears it. */
    fun renameContact(userId: String?, name: String) {
        if (userId != null) launchIO { saveContactAlias(name, userId); loadChats(); reopenActiveChat() }
    }

    fun openNewChat() = state.update { it.copy(newChatOpen = true) }

    fun closeNewChat() {
        setContactSearch("")
        state.update { it.copy(newChatOpen = false) }
    }

    /** Opens the info screen of the chat [chatId]. */
    fun openContactInfoForChat(chatId: String) {
        val chat = s.chats.firstOrNull { it.id == chatId } ?: return
        state.update { it.copy(activeChat = chat, contactInfoOpen = true, peerProfile = null, newChatOpen = false) }
        refreshContact(this, chat)
    }

    /** Opens the info screen of user [userId]: the DM with them, made if missing. */
    fun openContactInfoForUser(userId: String, name: String) = launchIO {
        val chat = s.chats.firstOrNull { it.type == ChatType.DM && it.peerId == userId }
            ?: apiClient.createChat("dm", name, listOf(userId))?.let { loadChats(); s.chats.firstOrNull { c -> c.id == it.id } }
        if (chat == null) toast("Не удалось открыть профиль") else openContactInfoForChat(chat.id)
    }

    fun closeContactInfo() = state.update { it.copy(contactInfoOpen = false) }

    /** Puts the newest copy of the active chat from the chat list back into the state. */
    internal fun reopenActiveChat() = state.update { st ->
        st.copy(activeChat = st.activeChat?.let { a -> st.chats.firstOrNull { it.id == a.id } ?: a })
    }

    fun createGroup(name: String, memberIds: List<String>) = launchIO {
        val chat = apiClient.createChat("group", name, memberIds)
        if (chat == null) { toast("Не удалось создать группу"); return@launchIO }
        loadChats()
        s.chats.firstOrNull { it.id == chat.id }?.let { openChat(it) }
    }

    fun setMemberRole(userId: String, role: String, chatId: String) = launchIO {
        if (!apiClient.setMemberRole(chatId, userId, role)) toast("Менять роли может только владелец")
        loadChats(); reopenActiveChat()
    }

    fun removeMember(userId: String, chatId: String) = launchIO {
        apiClient.removeGroupMember(chatId, userId)?.let { toast(it) }
        loadChats(); reopenActiveChat()
    }

    /** Lets all members add members ([members]) / limits polls to admins ([polls]); null keeps the setting. */
    fun setGroupPerms(chatId: String, members: Boolean? = null, polls: Boolean? = null) = launchIO {
        val ok = apiClient.setGroupPerms(chatId, members?.let { if (it) "all" else "admins" }, polls?.let { if (it) "admins" else "all" })
        if (!ok) toast("Только владелец и администраторы") else mapChats { applyGroupPerms(chatId, members, polls, it) }
        loadChats(); reopenActiveChat()
    }

    /** Leaves a group, or deletes a personal chat from my list. */
    fun leaveOrDelete(chatId: String) = launchIO {
        if (!apiClient.leaveChat(chatId)) { toast("Не удалось"); return@launchIO }
        state.update { st ->
            val gone = st.activeChat?.id == chatId
            st.copy(
                chats = st.chats.filter { it.id != chatId },
                activeChat = if (gone) null else st.activeChat, contactInfoOpen = st.contactInfoOpen && !gone,
            )
        }
    }

    fun clearChat(chatId: String) = launchIO {
        if (!apiClient.clearChat(chatId)) { toast("Не удалось очистить"); return@launchIO }
        mapChats { applyClearHistory(chatId, it) }
        reopenActiveChat()
    }

    fun toggleMuteChat(chat: Chat) = launchIO {
        val muted = !chat.isMuted
        if (apiClient.chatPrefs(chat.id, muted, null)) mapChats { applyMuteToggle(chat, it) }
        reopenActiveChat()
    }

    fun toggleArchive(chatId: String) = launchIO {
        val archived = chatId !in s.archivedIds
        if (apiClient.setArchived(chatId, archived)) {
            state.update { it.copy(archivedIds = if (archived) it.archivedIds + chatId else it.archivedIds - chatId) }
        }
    }

    /** Blocks the peer of a personal chat, or unblocks them. */
    fun toggleBlockChat(chat: Chat) {
        val peer = chat.peerId ?: return
        val block = !chat.isBlocked
        @Suppress("UNCHECKED_CAST") mapChats(ChatToggleLambda(peer, block, 0) as (Chat) -> Chat)
        reopenActiveChat()
        launchIO { applyBlockToggle(this, block, peer); reopenActiveChat() }
    }

    /** Sets the disappearing-message timer of the open chat, in seconds (0 = off). */
    fun setDisappearing(sec: Int) {
        val chatId = s.activeChat?.id ?: return
        launchIO {
            if (apiClient.setDisappearing(chatId, sec)) state.update { it.copy(disappearingTtl = sec) }
            else toast("Только владелец и администраторы")
        }
    }

    /** Opens the safety-code dialog of chat [chatId], the code derived from its members' device keys. */
    fun showSafetyCode(chatId: String, name: String) = launchIO {
        val e2e = apiClient.e2e
        val devices = if (e2e == null) null else apiClient.e2eChatDevices(chatId)
        safetyCode.value = name to devices?.let { safetyCodeOf(e2e!!, it.toString()) }
    }

    /** Reads a scanned QR: a login request of another device, or a user to add to contacts. */
    fun handleScannedQr(raw: String) {
        val text = raw.trim()
        when {
            text.startsWith(QR_LOGIN_PREFIX) -> launchIO {
                val id = text.removePrefix(QR_LOGIN_PREFIX)
                val (info, error) = apiClient.qrLoginInfo(id)
                if (info == null) toast(error) else qrConfirm.value = Triple(id, info.first, info.second)
            }
            text.startsWith(QR_USER_PREFIX) -> {
                qrOpen.value = false
                launchIO { processScannedQr(text.removePrefix(QR_USER_PREFIX)) }
            }
            else -> toast("Это не QR-код Selrezo")
        }
    }

    // ── Settings ──────────────────────────────────────────────────────────────

    /** Reads the server's /users/me/settings entries; unknown keys are skipped. */
    private val settingsJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** Loads the profile, the server-kept settings, the sessions and the blocked users (after sign-in). */
    suspend fun loadSettings() {
        apiClient.getMe()?.let { me ->
            state.update {
                it.copy(
                    myProfile = MyProfile(me.name, me.phone, me.bio, me.avatar),
                    myStatus = UserStatus.entries.firstOrNull { s -> s.name.equals(me.status, true) } ?: it.myStatus,
                    themeMode = ThemeMode.entries.firstOrNull { m -> m.name.equals(me.theme, true) } ?: it.themeMode,
                )
            }
        }
        apiClient.getSettings()?.let { js ->
            fun <T> read(key: String, ser: KSerializer<T>, old: T): T =
                js[key]?.let { runCatching { settingsJson.decodeFromJsonElement(ser, it) }.getOrNull() } ?: old
            state.update {
                it.copy(
                    notifySettings = read("notify", NotifySettings.serializer(), it.notifySettings),
                    energySettings = read("energy", EnergySettings.serializer(), it.energySettings),
                    privacySettings = read("privacy", PrivacySettings.serializer(), it.privacySettings),
                    chatSettings = read("chat", ChatSettings.serializer(), it.chatSettings),
                    wallpaper = read("wallpaper", ChatWallpaper.serializer(), it.wallpaper),
                    backup = read("backup", BackupState.serializer(), it.backup),
                    twoStep = it.twoStep.copy(enabled = read("twoStep", Boolean.serializer(), it.twoStep.enabled)),
                )
            }
        }
        loadSessions()
        loadBlocks()
    }

    /** One save at a time, so the server ends with the latest value. */
    private val settingsSaves = Mutex()

    /** Saves one entry of /users/me/settings: the state's value of it when the save runs. */
    private fun <T> saveSetting(key: String, ser: KSerializer<T>, value: (UiState) -> T) = launchIO {
        settingsSaves.withLock {
            apiClient.patchSettings(buildJsonObject { put(key, settingsJson.encodeToJsonElement(ser, value(s))) })
        }
    }

    /** Opens settings: the home page, or the page of [tab]. */
    fun openSettings(tab: SettingsTab? = null) = state.update {
        it.copy(settingsOpen = true, settingsSection = tab, settingsTab = tab ?: it.settingsTab)
    }

    fun setSettingsTab(tab: SettingsTab) = state.update { it.copy(settingsTab = tab, settingsSection = tab) }

    fun closeSettingsSection() = state.update { it.copy(settingsSection = null) }

    fun closeSettings() = state.update { it.copy(settingsOpen = false, settingsSection = null) }

    /** A short notice to the user. */
    fun notify(text: String) = toast(text)

    /** Saves name and bio; the server's answer (or its error) shows under the form. */
    fun saveProfile(name: String, bio: String) = launchIO {
        val r = apiClient.saveProfile(name, bio)
        state.update {
            if (r.ok) it.copy(myProfile = it.myProfile.copy(name = name.trim(), bio = bio), profileMessage = "Сохранено")
            else it.copy(profileMessage = r.error)
        }
    }

    /** Sends the picked image as the avatar (a 320×320 JPEG data URL); null removes it. */
    fun setAvatar(uri: Uri?) = launchIO {
        val url = uri?.let { avatarDataUrl(this, it) ?: return@launchIO toast("Не удалось открыть фото") }
        val r = apiClient.setAvatar(url)
        if (r.ok) state.update { it.copy(myProfile = it.myProfile.copy(avatar = url)) } else toast(r.error)
    }

    fun setStatus(status: UserStatus) {
        state.update { it.copy(myStatus = status) }
        launchIO { apiClient.updateMe(status = status.name.lowercase()) }
    }

    /** Opens (or closes) the form that sets or disables the 2-step password. */
    fun requestTwoStep() = state.update {
        it.copy(twoStep = it.twoStep.copy(pendingVerification = !it.twoStep.pendingVerification, error = ""))
    }

    fun confirmTwoStep(password: String, confirm: String, hint: String) {
        if (password != confirm) return state.update { it.copy(twoStep = it.twoStep.copy(error = "Пароли не совпадают")) }
        twoStepCall(true) { apiClient.set2fa(password, hint, null) }
    }

    fun disableTwoStep(password: String) = twoStepCall(false) { apiClient.disable2fa(password) }

    /** Runs a 2-step password request; on success the password is [enabled] and the form closes. */
    private fun twoStepCall(enabled: Boolean, request: suspend () -> SelrezoApiClient.ApiResult) {
        state.update { it.copy(twoStep = it.twoStep.copy(busy = true, error = "")) }
        launchIO {
            val r = request()
            state.update {
                it.copy(twoStep = if (r.ok) TwoStepState(enabled = enabled) else it.twoStep.copy(busy = false, error = r.error))
            }
            if (r.ok) saveSetting("twoStep", Boolean.serializer()) { it.twoStep.enabled }
        }
    }

    /** Deletes the account on the server, then signs out. */
    fun deleteAccountForever() = launchIO {
        val r = apiClient.deleteAccount()
        if (r.ok) withContext(Dispatchers.Main) { signOut() } else toast(r.error)
    }

    fun updatePrivacy(settings: PrivacySettings) {
        state.update { it.copy(privacySettings = settings) }
        saveSetting("privacy", PrivacySettings.serializer()) { it.privacySettings }
    }

    suspend fun loadBlocks() {
        val blocked = apiClient.getBlocks()
        state.update { it.copy(blockedUsers = blocked) }
    }

    fun unblockUser(userId: String) {
        state.update { it.copy(blockedUsers = it.blockedUsers.filter { u -> u.id != userId }) }
        mapChats { UnblockMapper.applyUnblock(userId, it) }
        launchIO { if (!apiClient.unblock(userId)) toast("Не удалось разблокировать"); loadBlocks() }
    }

    fun updateNotify(settings: NotifySettings) {
        state.update { it.copy(notifySettings = settings) }
        saveSetting("notify", NotifySettings.serializer()) { it.notifySettings }
    }

    fun updateEnergy(settings: EnergySettings) {
        state.update { it.copy(energySettings = settings) }
        saveSetting("energy", EnergySettings.serializer()) { it.energySettings }
    }

    fun updateChatSettings(settings: ChatSettings) {
        state.update { it.copy(chatSettings = settings) }
        saveSetting("chat", ChatSettings.serializer()) { it.chatSettings }
    }

    /** Light, dark or as the system; MainActivity applies it at the root. */
    fun setTheme(mode: ThemeMode) {
        state.update { it.copy(themeMode = mode) }
        launchIO { apiClient.updateMe(theme = mode.name.lowercase()) }
    }

    fun setWallpaper(wallpaper: ChatWallpaper) {
        state.update { it.copy(wallpaper = wallpaper) }
        saveSetting("wallpaper", ChatWallpaper.serializer()) { it.wallpaper }
    }

    suspend fun loadSessions() {
        val list = apiClient.getSessions()
        state.update { it.copy(sessions = list, sessionsError = "") }
    }

    fun terminateDevice(id: String) = sessionCall { apiClient.endSession(id) }

    fun terminateAllDevices() = sessionCall { apiClient.endOtherSessions() }

    private fun sessionCall(request: suspend () -> SelrezoApiClient.ApiResult) = launchIO {
        val r = request()
        loadSessions()
        if (!r.ok) state.update { it.copy(sessionsError = r.error) }
    }

    fun toggleAutoBackup() {
        state.update { it.copy(backup = it.backup.copy(autoBackup = !it.backup.autoBackup)) }
        saveSetting("backup", BackupState.serializer()) { it.backup }
    }

    /** Forgets the Google account the backups went to. */
    fun disconnectGoogle() {
        state.update { it.copy(backup = it.backup.copy(connected = false, email = "")) }
        saveSetting("backup", BackupState.serializer()) { it.backup }
    }

    // ── Calls ─────────────────────────────────────────────────────────────────

    /** The call overlay is shrunk to [com.selrezo.app.ui.screens.MiniCallView]. */
    val callMinimized = MutableStateFlow(false)
    /** MainActivity is in picture-in-picture mode. */
    val inPip = MutableStateFlow(false)
    /** The call waiting for the permission answer: a chat to ring, or null to answer [UiState.incomingCall]. */
    private var callAfterPermission: Pair<String, CallKind>? = null

    private val callEvents = object : WebRtcManager.Listener {
        override fun onIncomingCall(call: IncomingCall) {
            state.update { it.copy(incomingCall = call) }
            viewModelScope.launch { clearIncomingCallAfterDelay(call.roomId) }
        }
        override fun onCallCancelled(roomId: String) {
            state.update { if (it.incomingCall?.roomId == roomId) it.copy(incomingCall = null) else it }
        }
        override fun onCallConnected() {
            val t = System.currentTimeMillis()
            state.update { st ->
                st.copy(call = st.call?.copy(phase = CallPhase.ACTIVE, startedAt = t),
                    groupCall = st.groupCall?.copy(phase = CallPhase.ACTIVE, startedAt = t))
            }
        }
        override fun onPeerJoined(userId: String) {
            state.update { st ->
                val gc = st.groupCall ?: return@update st
                val name = st.chats.find { it.id == gc.chatId }?.memberNames?.get(userId).orEmpty()
                // The caller's stand-in tile (no id yet) gives way to the members themselves.
                st.copy(groupCall = gc.copy(participants = gc.participants.filter { it.id != userId && it.id.isNotEmpty() } + GroupParticipant(userId, name)))
            }
        }
        override fun onPeerLeft(userId: String) {
            state.update { st -> st.copy(groupCall = st.groupCall?.let { gc -> gc.copy(participants = gc.participants.filter { it.id != userId }) }) }
        }
        override fun onRemoteVideo(track: VideoTrack) { webRtc.remoteVideo.value = track }
        override fun onCallEnded() = endCallOnCallEnded()
        override fun onCallRejected() {
            toast("Звонок отклонён")
            endCall()
        }
        override fun onError(message: String) {
            toast(message)
            endCallOnError()
        }
    }

    init {
        webRtc.listener = callEvents
        // The assistant hears whether a call is up (its wake word pauses meanwhile) and with whom.
        viewModelScope.launch {
            state.map { st -> st.call?.let { Triple(it.chatId, it.kind, it.phase) } ?: st.groupCall?.let { Triple(it.chatId, it.kind, it.phase) } }
                .distinctUntilChanged().collect { c ->
                    val ctx = if (c == null) JSONObject() else JSONObject().put("chatId", c.first).put("kind", c.second.name.lowercase())
                        .put("phase", c.third.name.lowercase()).put("name", s.chats.find { it.id == c.first }?.name.orEmpty())
                    VoiceBus.setCallState(ctx.toString(), c != null)
                }
        }
    }

    private fun hasCallPermissions(kind: CallKind): Boolean {
        val granted = { p: String -> ContextCompat.checkSelfPermission(getApplication(), p) == PackageManager.PERMISSION_GRANTED }
        return granted(Manifest.permission.RECORD_AUDIO) && (kind == CallKind.AUDIO || granted(Manifest.permission.CAMERA))
    }

    /** Rings the other members of [chatId]; asks for the microphone (and camera) first when needed. */
    fun startCall(chatId: String, kind: CallKind) {
        if (s.call != null || s.groupCall != null) return
        callAfterPermission = chatId to kind
        if (hasCallPermissions(kind)) placeCall() else state.update { it.copy(callPermissionRequest = kind) }
    }

    fun onCallPermissionsResult(granted: Boolean) {
        state.update { it.copy(callPermissionRequest = null) }
        val pending = callAfterPermission
        callAfterPermission = null
        if (!granted) return
        if (pending == null) answerCall() else { callAfterPermission = pending; placeCall() }
    }

    private fun placeCall() {
        val (chatId, kind) = callAfterPermission ?: return
        callAfterPermission = null
        val chat = s.chats.find { it.id == chatId }
        callMinimized.value = false
        state.update {
            if (chat?.type == ChatType.GROUP) it.copy(groupCall = GroupCallState(chatId, kind, CallPhase.RINGING, camOn = kind == CallKind.VIDEO))
            else it.copy(call = CallState(chatId, kind, CallPhase.RINGING, outgoing = true, camOn = kind == CallKind.VIDEO,
                peerOnline = chat?.isOnline))
        }
        webRtc.startCall(chatId, kind) { error -> onCallStartFailed(this, chatId, error) }
    }

    fun acceptIncomingCall() {
        val inc = s.incomingCall ?: return
        callAfterPermission = null
        if (hasCallPermissions(inc.kind)) answerCall() else state.update { it.copy(callPermissionRequest = inc.kind) }
    }

    private fun answerCall() {
        val inc = s.incomingCall ?: return
        SelrezoConnectionService.cancelCallNotification(getApplication())
        callMinimized.value = false
        val group = s.chats.find { it.id == inc.chatId }?.type == ChatType.GROUP
        state.update {
            if (group) it.copy(incomingCall = null, groupCall = GroupCallState(inc.chatId, inc.kind, CallPhase.RINGING,
                participants = listOf(GroupParticipant("", inc.fromName)), camOn = inc.kind == CallKind.VIDEO))
            else it.copy(incomingCall = null, call = CallState(inc.chatId, inc.kind, CallPhase.RINGING, camOn = inc.kind == CallKind.VIDEO))
        }
        webRtc.acceptCall(inc.roomId, inc.kind)
    }

    fun declineIncomingCall() {
        val inc = s.incomingCall ?: return
        SelrezoConnectionService.cancelCallNotification(getApplication())
        webRtc.declineCall(inc.roomId)
        state.update { it.copy(incomingCall = null) }
    }

    /** Hangs up (or stops ringing) and refreshes the call history. */
    fun endCall() {
        // The history is read once the server has logged the call.
        webRtc.hangup { launchIO { getCallHistory() } }
        callMinimized.value = false
        state.update { it.copy(call = null, groupCall = null) }
    }

    /** GET /calls into [UiState.callHistory]. */
    suspend fun getCallHistory() {
        val list = apiClient.getCallHistory()
        state.update { it.copy(callHistory = list) }
    }

    fun toggleMic() {
        val on = !(s.call?.micOn ?: s.groupCall?.micOn ?: return)
        webRtc.setMicEnabled(on)
        state.update { it.copy(call = it.call?.copy(micOn = on), groupCall = it.groupCall?.copy(micOn = on)) }
    }

    fun toggleCam() {
        val c = s.call ?: return
        webRtc.setCamEnabled(!c.camOn)
        state.update { it.copy(call = c.copy(camOn = !c.camOn)) }
    }

    fun switchCamera() = webRtc.switchCamera { }

    /** Starts the background connection (calls and messages while the app is closed). */
    fun startConnectionService() = SelrezoConnectionService.start(getApplication())

    fun registerPushToken(token: String) = launchIO { postPushToken(token) }

    /** MainActivity's intents from the service's notifications: open a chat, show or answer a ringing call. */
    fun handleCallIntent(intent: Intent?) {
        val i = intent ?: return
        when (i.action) {
            SelrezoConnectionService.ACTION_OPEN_CHAT -> s.chats.find { it.id == i.getStringExtra("chatId") }?.let { openChat(it) }
            SelrezoConnectionService.ACTION_INCOMING, SelrezoConnectionService.ACTION_ACCEPT -> {
                val roomId = i.getStringExtra("roomId") ?: return
                SelrezoConnectionService.cancelCallNotification(getApplication())
                val kind = if (i.getBooleanExtra("video", false)) CallKind.VIDEO else CallKind.AUDIO
                state.update { it.copy(incomingCall = IncomingCall(roomId, i.getStringExtra("chatId").orEmpty(), i.getStringExtra("fromName").orEmpty(), kind)) }
                if (i.action == SelrezoConnectionService.ACTION_ACCEPT) acceptIncomingCall()
            }
        }
    }

    // ── Assistant ─────────────────────────────────────────────────────────────

    /** The chats alone, for the assistant's HUD. */
    val chats: StateFlow<List<Chat>> = state
        .map { it.chats }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The HUD's clock, HH:mm, re-read every 20 s while shown. */
    val clock: StateFlow<String> = flow {
        while (true) { emit(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())); delay(20_000) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date()))

    /** The assistant's screen on top of the app: 0 none, 1 the orb, 2 the HUD. */
    val assistantScreen = MutableStateFlow(0)
    fun openAssistant(screen: Int = 1) { assistantScreen.value = screen; state.update { it.copy(activeChat = null) } }
    fun closeAssistant() { assistantScreen.value = 0 }

    fun unreadOf(chat: Chat): Int = chat.unreadCount

    fun setAiMode(mode: AiMode) = state.update { it.copy(aiMode = mode) }

    /**
     * Sends [text] to Selrezo from the AI chat [chatId]: the assistant (with actions) in ASSISTANT
     * mode, else the model with the mode's prompt and the chat so far. The reply lands through
     * applyAiReply in place of a typing bubble.
     */
    fun aiReply(chatId: String, text: String) {
        val mode = s.aiMode
        val typing = newMsg(chatId, false, MessageContent.Typing, "Сафия", mode.name)
        addMsg(chatId, typing)
        launchIO {
            val reply = if (mode == AiMode.ASSISTANT) apiClient.assistantChat(text, "chat").orEmpty() else {
                val history = s.chats.firstOrNull { it.id == chatId }?.messages.orEmpty().mapNotNull { m ->
                    (m.content as? MessageContent.Text)?.let { ApiMessage(if (m.fromMe) "user" else "assistant", it.body) }
                }.takeLast(20)
                val asked = history.lastOrNull()?.let { it.role == "user" && it.content == text } == true
                apiClient.aiReply(if (asked) history else history + ApiMessage("user", text), mode.systemPrompt(s.lang), s.aiMaxTokens)
            }
            withContext(Dispatchers.Main) { applyAiReply(mode, chatId, typing.id, reply) }
        }
    }

    /** Clears the AI chat's history on this device. */
    fun clearAiHistory(chat: Chat) = mapChats { applyClearAiHistory(this, it, chat.id) }

    /** Wake word on or off: persisted for the voice service, which this starts or stops. */
    fun setSelrezoWake(on: Boolean) {
        val app = getApplication<Application>()
        app.getSharedPreferences("selrezo_prefs", Context.MODE_PRIVATE).edit().putBoolean(SelrezoVoiceService.PREF_WAKE, on).apply()
        state.update { it.copy(selrezoWake = on) }
        if (on) SelrezoVoiceService.start(app) else SelrezoVoiceService.stop(app)
    }

    /** Driving mode: incoming messages and calls are read aloud. */
    fun setSelrezoDriving(on: Boolean) = state.update { it.copy(selrezoDriving = on) }

    /** One spoken turn with Selrezo; while she is listening, thinking or speaking, a tap ends it. */
    fun talkToSelrezo() = SelrezoVoiceService.listenOnce(getApplication())

    fun toggleAssistant() = talkToSelrezo()

    /** The photo at [uri] as a JPEG of at most 1280 px a side. */
    fun photoJpeg(uri: Uri): ByteArray {
        val bmp = getApplication<Application>().contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }!!
        val k = minOf(1f, 1280f / maxOf(bmp.width, bmp.height))
        val out = ByteArrayOutputStream()
        Bitmap.createScaledBitmap(bmp, (bmp.width * k).toInt().coerceAtLeast(1), (bmp.height * k).toInt().coerceAtLeast(1), true)
            .compress(Bitmap.CompressFormat.JPEG, 85, out)
        return out.toByteArray()
    }

    /** Asks Selrezo about a photo; the reply is shown on the HUD and spoken. */
    fun askAboutPhoto(uri: Uri, question: String = "") = launchIO {
        val app = getApplication<Application>()
        VoiceBus.phase(SelrezoPhase.THINKING); VoiceBus.status("Смотрю…")
        val jpeg = photoJpegOrNull(uri)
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
        val o = runCatching { JSONObject(json) }.getOrNull() ?: return
        val app = getApplication<Application>()
        when (o.optString("type")) {
            "announce" -> launchIO { announceAssistantItems(o) }
            "open_chat" -> actionChat(o)?.let { openChat(it) }
            "call" -> actionChat(o)?.let { startCall(it.id, if (o.optBoolean("video")) CallKind.VIDEO else CallKind.AUDIO) }
            "answer" -> acceptIncomingCall()
            "screen" -> handleScreenCommand(this, o.optString("screen"))
            "translator" -> setAiMode(if (o.optBoolean("on")) AiMode.TRANSLATE else AiMode.ASSISTANT)
            "look" -> app.startActivity(Intent(app, LookActivity::class.java)
                .putExtra(LookActivity.EXTRA_Q, o.optString("question"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            else -> if (o.has("op")) PhoneControl.run(app, o)
        }
    }

    /** The chat an action names, by id or by name; a toast when there is none. */
    private fun actionChat(o: JSONObject): Chat? =
        s.chats.firstOrNull { it.id == o.optString("chatId") || it.name.equals(o.optString("name"), ignoreCase = true) }
            ?: null.also { toast("Чат «${o.optString("name")}» не найден") }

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

    // Last in the class: the loaders that sign-in starts use the members declared above.
    init {
        // A token saved by an earlier run starts the app signed in.
        val token = apiClient.token
        val uid = apiClient.userId
        if (token != null && uid != null) signedIn(token, uid)
    }

    companion object {
        // ── Java-called statics ───────────────────────────────────────────────

        // Chat list: chat mappers of the socket events and the chat menu.
        /** message:new / message:edited: replaces the message with the same id or appends it, counting it unread if asked. */
        @JvmStatic
        fun applySocketMessage(m: Message, unread: Boolean, chatId: String, chat: Chat): Chat {
            if (chat.id != chatId) return chat
            if (chat.messages.any { it.id == m.id }) return chat.copy(messages = chat.messages.map { if (it.id == m.id) m else it })
            return chat.copy(messages = chat.messages + m, unreadCount = chat.unreadCount + if (unread) 1 else 0)
        }

        /** typing:start / typing:stop. */
        @JvmStatic
        fun applyTyping(chatId: String, typing: Boolean, kind: String, chat: Chat): Chat =
            if (chat.id == chatId) chat.copy(isTyping = typing, typingKind = kind) else chat

        /** user:online / user:offline of the chat's peer. */
        @JvmStatic
        fun applyPresence(userId: String, online: Boolean, lastSeen: Long?, chat: Chat): Chat =
            if (chat.peerId == userId) chat.copy(isOnline = online, lastSeen = lastSeen ?: chat.lastSeen) else chat

        /** message:read by me on another device: nothing left unread. */
        @JvmStatic
        fun applyReadByMe(chatId: String, chat: Chat): Chat = if (chat.id == chatId) chat.copy(unreadCount = 0) else chat

        /** message:read by the other side: my messages up to msgId are read. */
        @JvmStatic
        fun applyReadByPeer(chat: Chat, chatId: String, msgId: String): Chat {
            if (chat.id != chatId) return chat
            val upTo = chat.messages.indexOfFirst { it.id == msgId }.let { if (it < 0) chat.messages.lastIndex else it }
            return chat.copy(messages = chat.messages.mapIndexed { i, m -> if (m.fromMe && i <= upTo) m.copy(status = MessageStatus.READ) else m })
        }

        /** message:delivered. */
        @JvmStatic
        fun applyDelivered(chat: Chat, chatId: String, msgId: String): Chat =
            if (chat.id != chatId) chat
            else if (chat.messages.none { it.id == msgId && it.status < MessageStatus.DELIVERED }) chat else applyMessageStatus(msgId, MessageStatus.DELIVERED, chat)

        /** message:deleted. */
        @JvmStatic
        fun applySocketDelete(msgId: String, chat: Chat): Chat =
            if (chat.messages.none { it.id == msgId }) chat else chat.copy(messages = chat.messages.filterNot { it.id == msgId })

        /** chat:updated: the fields of the chat as the server lists it. */
        @JvmStatic
        fun applyChatUpdate(chatId: String, fields: LinkedHashMap<String, Any?>, chat: Chat): Chat =
            if (chat.id != chatId) chat else chat.copy(
                name = fields["name"] as? String ?: chat.name,
                isPinned = fields["pinned"] as? Boolean ?: chat.isPinned,
                isMuted = fields["muted"] as? Boolean ?: chat.isMuted,
                isOnline = fields["online"] as? Boolean ?: chat.isOnline,
                isBlocked = fields["blocked"] as? Boolean ?: chat.isBlocked,
            )

        @JvmStatic
        fun applyPinToggle(target: Chat, chat: Chat): Chat = if (chat.id == target.id) chat.copy(isPinned = !target.isPinned) else chat

        /** A socket event given as one JSON text, {"event": ..., "data": {...}}, applied like a live one. */
        @JvmStatic fun onSocketEventPayload(vm: SelrezoViewModel, payload: String): Any {
            val o = runCatching { JSONObject(payload) }.getOrNull() ?: return false
            if (!isChatEvent(vm, o.optString("event"))) return false
            vm.onSocketEvent(o.optString("event"), o.optJSONObject("data") ?: JSONObject())
            return true
        }

        /** Whether [event] is one of the chat events the view model applies. */
        @JvmStatic fun isChatEvent(vm: SelrezoViewModel, event: String): Boolean = event in CHAT_EVENTS

        /** (Re)connected: chats and folders are reloaded, catching up on what was missed. */
        @JvmStatic fun reloadChatsAndFolders(vm: SelrezoViewModel): Any = vm.launchIO { vm.loadChats(); vm.loadFolders() }

        // Chat
        /** [m] appended to [chat] unless a message with its id is already there. */
        @JvmStatic fun addMessageToChat(m: Message, chat: Chat): Chat =
            if (chat.messages.any { it.id == m.id }) chat else chat.copy(messages = chat.messages + m)

        /** message deleted for everyone: [chat] without [msgId] when it is chat [chatId]. */
        @JvmStatic fun applyDeleteForEveryone(chat: Chat, chatId: String, msgId: String): Chat =
            if (chat.id != chatId) chat else chat.copy(messages = chat.messages.filterNot { it.id == msgId })

        /** The newest loaded [page] of [chat]; messages still being sent stay below it. */
        @JvmStatic fun mergePendingMessages(page: ArrayList<Message>, chat: Chat): Chat = chat.copy(
            messages = page + chat.messages.filter { m -> m.status == MessageStatus.SENDING && page.none { it.id == m.id } },
            unreadCount = 0,
        )

        /** One option of a poll's "votes" object: its index and who voted for it. */
        @JvmStatic fun readPollVotes(votes: JSONObject, key: String): Pair<Int, List<String>> =
            key.toInt() to votes.getJSONArray(key).let { a -> List(a.length()) { a.getString(it) } }

        /** Back online: the offline queue goes out. */
        @JvmStatic fun flushOfflineQueue(vm: SelrezoViewModel): Any =
            vm.s.pendingMessages.takeIf { it.isNotEmpty() }?.let { vm.flushPendingMessages(it) } ?: Unit

        /** After a queue flush: the chats as the server has them now. */
        @JvmStatic fun reloadChats(vm: SelrezoViewModel): Any = vm.launchIO { vm.loadChats() }

        // Settings
        /** The saved session token (null while signed out). */
        @JvmStatic fun apiToken(vm: SelrezoViewModel): String? = vm.apiClient.token

        // Calls
        @JvmStatic fun registerPushToken(vm: SelrezoViewModel, token: String): Any = vm.registerPushToken(token)
        // Assistant
        /** The chat [chat] with its messages cleared when it is the AI chat [chatId]. */
        @JvmStatic fun applyClearAiHistory(vm: SelrezoViewModel, chat: Chat, chatId: String): Chat =
            if (chat.id == chatId) chat.copy(messages = emptyList(), unreadCount = 0) else chat

        /** An assistant "screen" action: "orb" or "hud" opens that screen, anything else closes it. */
        @JvmStatic fun handleScreenCommand(vm: SelrezoViewModel, screen: String): Any =
            when (screen) { "orb" -> vm.openAssistant(1); "hud" -> vm.openAssistant(2); else -> vm.closeAssistant() }

        /** The assistant's screen shown (the orb) or put away. */
        @JvmStatic fun setAssistantShown(vm: SelrezoViewModel, active: Boolean): Any =
            if (active) vm.openAssistant(1) else vm.closeAssistant()

        // Contacts
        /** QR payloads the server encodes (see stubs/server/server.js). */
        const val QR_LOGIN_PREFIX = "selrezo://login/"
        const val QR_USER_PREFIX = "selrezo://user/"

        /**
         * The safety code of a chat from GET /e2e/chats/{id}/devices ([devicesJson]) seen from [e2e]'s user:
         * 60 digits in 12 groups, the same on every member's device; null while no other member has keys.
         */
        @JvmStatic
        fun safetyCodeOf(e2e: E2E, devicesJson: String): String? {
            val devices = JSONObject(devicesJson).optJSONArray("devices") ?: return null
            val keys = (0 until devices.length()).map { devices.getJSONObject(it) }
            if (keys.none { it.optString("userId") != e2e.identity.userId }) return null
            val text = keys.map { "${it.optString("userId")}:${it.optString("enc")}:${it.optString("sig")}" }.sorted().joinToString("\n")
            val digits = BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.toByteArray()))
                .mod(BigInteger.TEN.pow(60)).toString().padStart(60, '0')
            return digits.chunked(5).joinToString(" ")
        }

        /** Opens the DM with [userId] (made on the server when there is none yet). */
        @JvmStatic fun openDirectChatWith(vm: SelrezoViewModel, userId: String): Any = vm.openDirectChat(userId)

        /** Reloads the peer's profile and the disappearing timer of [chat] for its info screen. */
        @JvmStatic fun refreshContact(vm: SelrezoViewModel, chat: Chat): Any = vm.launchIO { vm.loadContactInfo(chat) }

        /** The photo of the peer whose info screen is open, else of the open chat. */
        @JvmStatic fun chatPhotoUrl(vm: SelrezoViewModel): String? = vm.s.peerProfile?.avatar ?: vm.s.activeChat?.avatar
        // Chat: chat mappers of the chat screen's actions.
        /** Toggles [userId]'s [emoji] on the message at once; the server's answer follows. */
        @JvmStatic
        fun applyReaction(chatId: String, msgId: String, chat: Chat, emoji: String, userId: String): Chat =
            if (chat.id != chatId) chat else chat.copy(messages = chat.messages.map { m ->
                if (m.id != msgId) m else {
                    val users = m.reactions[emoji].orEmpty().let { if (userId in it) it - userId else it + userId }
                    m.copy(reactions = if (users.isEmpty()) m.reactions - emoji else m.reactions + (emoji to users))
                }
            })
        @JvmStatic
        fun applyMuteToggle(target: Chat, chat: Chat): Chat = if (chat.id == target.id) chat.copy(isMuted = !target.isMuted) else chat
        @JvmStatic
        fun applyClearHistory(chatId: String, chat: Chat): Chat = if (chat.id == chatId) chat.copy(messages = emptyList()) else chat
        /** The draft is cleared once sent. */
        @JvmStatic
        fun applyDraftCleared(chatId: String, chat: Chat): Chat = if (chat.id == chatId) chat.copy(draft = "") else chat
        @JvmStatic
        fun applyRemoveMessage(msgId: String, chat: Chat): Chat = chat.copy(messages = chat.messages.filterNot { it.id == msgId })
        /** An opened chat has nothing unread. */
        @JvmStatic
        fun applyChatOpened(chatId: String, chat: Chat): Chat = if (chat.id == chatId) chat.copy(unreadCount = 0) else chat
        /** A block or unblock the server refused: the chats with [peerId] flip back. */
        @JvmStatic
        fun undoBlockToggle(peerId: String, block: Boolean, chat: Chat): Chat = undoChatBlocked(peerId, block, chat)
        /** The archived flag lives in UiState.archivedIds; the chat's own flags are pinned and muted. */
        @JvmStatic
        fun applyMuted(chatId: String, muted: Boolean, chat: Chat): Chat = if (chat.id == chatId) chat.copy(isMuted = muted) else chat
        @JvmStatic
        fun updateMsgTranslation(msgId: String, t: Translation?, chat: Chat): Chat =
            chat.copy(messages = chat.messages.map { if (it.id == msgId) it.copy(translation = t) else it })
        @JvmStatic
        fun applyDeleteForMe(chatId: String, ids: Collection<String>, chat: Chat): Chat =
            if (chat.id != chatId) chat else chat.copy(messages = chat.messages.filter { it.id !in ids })
        @JvmStatic
        fun applyMessageStatus(msgId: String, status: MessageStatus, chat: Chat): Chat =
            chat.copy(messages = chat.messages.map { if (it.id == msgId) it.copy(status = status) else it })
        /** The group settings as just saved: all may add members, polls only for admins; null keeps one. */
        @JvmStatic
        fun applyGroupPerms(chatId: String, members: Boolean?, polls: Boolean?, chat: Chat): Chat =
            if (chat.id != chatId) chat else chat.copy(
                permMembers = members?.let { if (it) "all" else "admins" } ?: chat.permMembers,
                permPolls = polls?.let { if (it) "admins" else "all" } ?: chat.permPolls,
            )
        @JvmStatic
        fun editMessageText(chatId: String, msgId: String, text: String, chat: Chat): Chat =
            if (chat.id != chatId) chat
            else chat.copy(messages = chat.messages.map { if (it.id == msgId) it.copy(content = MessageContent.Text(text), edited = true) else it })
        /** A call that can't start: the reason shows and the call ends. */
        @JvmStatic
        fun onCallStartFailed(vm: SelrezoViewModel, chatId: String, error: String): Any { vm.toast(error); return vm.endCallOnError() }
    }
}
