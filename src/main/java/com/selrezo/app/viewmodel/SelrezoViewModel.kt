package com.selrezo.app.viewmodel

import android.app.Application
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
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
import com.selrezo.app.data.api.MessageDto
import com.selrezo.app.data.api.SelrezoApiClient
import com.selrezo.app.data.model.AiMode
import com.selrezo.app.data.model.AppLanguage
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageContent
import com.selrezo.app.data.model.MessageStatus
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
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull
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

    val apiClient = SelrezoApiClient(app)

    init {
        // A token saved by an earlier run starts the app signed in.
        val token = apiClient.token
        val uid = apiClient.userId
        if (token != null && uid != null) signedIn(token, uid)
    }

    /** The signed-in user's id ("" while signed out). */
    fun getMyId(): String = apiClient.userId.orEmpty()

    fun myUserId(): String = getMyId()

    /** Applies [f] to every chat; the open chat follows its updated copy. */
    fun mapChats(f: (Chat) -> Chat) = state.update { st ->
        val chats = st.chats.map(f)
        st.copy(chats = chats, activeChat = st.activeChat?.let { a -> chats.firstOrNull { it.id == a.id } ?: a })
    }

    /** Appends [msg] to its chat unless a message with its id is already there. */
    fun addMsg(chatId: String, msg: Message) = mapChats { c ->
        if (c.id != chatId || c.messages.any { it.id == msg.id }) c else c.copy(messages = c.messages + msg)
    }

    fun removeMsg(chatId: String, msgId: String) = mapChats { c ->
        if (c.id != chatId) c else c.copy(messages = c.messages.filterNot { it.id == msgId })
    }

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
        }
    }

    /** Forgets the session on this device and returns to the phone step. */
    fun signOut() {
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
        SfyI18n.set(getApplication(), lang.code, lang.displayName, apiClient.baseUrl.removeSuffix("/api"), apiClient.token)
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
                else -> state.update { it.copy(authLoading = false, otpStatus = "error", authError = "Неверный код") }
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

    // ── Chat ──────────────────────────────────────────────────────────────────

    // ── Contacts ──────────────────────────────────────────────────────────────

    // ── Settings ──────────────────────────────────────────────────────────────

    // ── Calls ─────────────────────────────────────────────────────────────────

    // TEMP(calls): stands for the chat-list section's webRtc, connectSocket() and openChat() until
    // they are in main; removed then.
    val webRtc = WebRtcManager(app)
    private fun openChat(chat: Chat) = state.update { it.copy(activeChat = chat) }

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
                st.copy(groupCall = gc.copy(participants = gc.participants.filter { it.id != userId } + GroupParticipant(userId, name)))
            }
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
        apiClient.token?.let { webRtc.connectTemp(apiClient.apiBase, it) } // TEMP(calls)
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
        webRtc.startCall(chatId, kind) { error -> toast(error); endCallOnError() }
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
        webRtc.hangup()
        callMinimized.value = false
        state.update { it.copy(call = null, groupCall = null) }
        launchIO { getCallHistory() }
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

    fun registerPushToken(token: String) = launchIO { registerPushTokenBody(token) }

    /** A call-history row opens the contact info of the call's chat. */
    fun openContactInfoForChat(chatId: String) {
        val chat = s.chats.find { it.id == chatId } ?: return
        openChat(chat)
        state.update { it.copy(contactInfoOpen = true) }
    }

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
            "announce" -> launchIO { announceAssistantItems(o) }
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
        // Calls
        @JvmStatic fun registerPushToken(vm: SelrezoViewModel, token: String): Any = vm.registerPushToken(token)
        // Assistant
        /** The chat [chat] with its messages cleared when it is the AI chat [chatId]. */
        @JvmStatic fun applyClearAiHistory(vm: SelrezoViewModel, chat: Chat, chatId: String): Chat =
            if (chat.id == chatId) chat.copy(messages = emptyList(), unreadCount = 0) else chat
    }
}
