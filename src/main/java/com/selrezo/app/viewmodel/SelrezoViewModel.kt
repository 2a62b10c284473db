package com.selrezo.app.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selrezo.app.data.api.MessageDto
import com.selrezo.app.data.api.SelrezoApiClient
import com.selrezo.app.data.model.AppLanguage
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageContent
import com.selrezo.app.data.model.MessageStatus
import com.selrezo.app.ui.screens.COUNTRIES
import com.selrezo.app.ui.theme.SfyI18n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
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

    companion object {
        // ── Java-called statics ───────────────────────────────────────────────
    }
}
