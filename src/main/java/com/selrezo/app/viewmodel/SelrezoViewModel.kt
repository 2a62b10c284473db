package com.selrezo.app.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selrezo.app.data.api.WebRtcManager
import com.selrezo.app.data.model.AppLanguage
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatFolder
import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageStatus
import com.selrezo.app.data.model.Story
import com.selrezo.app.ui.screens.COUNTRIES
import com.selrezo.app.ui.theme.SfyI18n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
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

    /** The socket.io connection: the chat events here, the call signalling in the Calls section. */
    val webRtc = WebRtcManager(this)
    private val typingClear = HashMap<String, Job>()

    /** Connects the chat socket with the saved token; each event reaches [onSocketEvent]. */
    fun connectSocket() {
        val token = apiClient.token ?: return
        webRtc.connect(apiClient.apiBase, token)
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
                val m = jsonToMessage(d, getMyId())
                val open = s.activeChat?.id == chatId
                mapChats { applySocketMessage(m, ev == "message:new" && !m.fromMe && !open, chatId, it) }
                if (open && !m.fromMe && ev == "message:new") launchIO { apiClient.markRead(m.id) }
            }
            "message:read" ->
                if (fromOther) mapChats { applySocketEvent(it, chatId, d.optString("msgId")) }
                else mapChats { applySocketRead(chatId, it) }
            "message:delivered" -> mapChats { applySocketPair(it, chatId, d.optString("msgId")) }
            "message:deleted" -> mapChats { applySocketDelete(d.optString("msgId"), it) }
            "typing:start", "typing:stop" -> if (fromOther) {
                val on = ev == "typing:start"
                mapChats { applySocketFlagEvent(chatId, on, d.optString("kind", "text"), it) }
                typingClear.remove(chatId)?.cancel()
                if (on) typingClear[chatId] = launchIO { clearChatIdAfterDelay(chatId) }
            }
            "user:online", "user:offline" -> {
                val lastSeen = if (d.isNull("lastSeen")) null else d.optLong("lastSeen")
                mapChats { applySocketTimestamp(d.optString("userId"), ev == "user:online", lastSeen, it) }
            }
            "chat:new" -> launchIO { loadChats() }
            "chat:updated" -> {
                val id = d.optString("id")
                val fields = LinkedHashMap<String, Any?>().apply { d.keys().forEach { put(it, d.opt(it)) } }
                mapChats { applySocketChat(id, fields, it) }
                state.update { it.copy(archivedIds = if (d.optBoolean("archived")) it.archivedIds + id else it.archivedIds - id) }
            }
            "chat:removed" -> state.update {
                it.copy(chats = it.chats.filterNot { c -> c.id == chatId }, activeChat = it.activeChat?.takeIf { c -> c.id != chatId })
            }
            "session:terminated" -> signOut()
        }
    }

    /** The chat's unread count as the list holds it now. */
    fun unreadOf(chat: Chat): Int = (s.chats.firstOrNull { it.id == chat.id } ?: chat).unreadCount

    /** Opens [chat]: makes it the active chat, clears its unread count and marks it read on the server. */
    fun openChat(chat: Chat) {
        state.update { it.copy(activeChat = chat) }
        mapChats { if (it.id == chat.id) it.copy(unreadCount = 0) else it }
        chat.messages.lastOrNull { !it.fromMe }?.let { m -> launchIO { apiClient.markRead(m.id) } }
    }

    fun openArchive() = state.update { it.copy(showArchive = true) }
    fun closeArchive() = state.update { it.copy(showArchive = false) }

    /** Pins or unpins [chat] (PATCH /chats/{id}/prefs). */
    fun togglePin(chat: Chat) {
        mapChats { applyPinToggle(chat, it) }
        launchIO { apiClient.chatPrefs(chat.id, null, !chat.isPinned) }
    }

    fun setActiveFolder(id: String) = state.update { it.copy(activeFolder = id) }

    fun deleteFolder(id: String) {
        state.update { it.copy(folders = it.folders.filterNot { f -> f.id == id }, activeFolder = if (it.activeFolder == id) "all" else it.activeFolder) }
        launchIO { apiClient.deleteFolder(id) }
    }

    fun removeChatFromFolder(folderId: String, chatId: String) {
        state.update { it.copy(folders = it.folders.map { f -> if (f.id == folderId) f.copy(chatIds = f.chatIds - chatId) else f }) }
        launchIO { apiClient.removeChatFromFolder(folderId, chatId) }
    }

    /** A story opened from the story row counts as viewed. */
    fun openStory(story: Story) = markStoryViewed(story.id)

    fun markStoryViewed(id: String) = state.update { it.copy(stories = it.stories.map { s -> if (s.id == id) s.copy(viewed = true) else s }) }

    // ── Chat ──────────────────────────────────────────────────────────────────

    // ── Contacts ──────────────────────────────────────────────────────────────

    // ── Settings ──────────────────────────────────────────────────────────────

    // ── Calls ─────────────────────────────────────────────────────────────────

    // ── Assistant ─────────────────────────────────────────────────────────────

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
        fun applySocketFlagEvent(chatId: String, typing: Boolean, kind: String, chat: Chat): Chat =
            if (chat.id == chatId) chat.copy(isTyping = typing, typingKind = kind) else chat

        /** user:online / user:offline of the chat's peer. */
        @JvmStatic
        fun applySocketTimestamp(userId: String, online: Boolean, lastSeen: Long?, chat: Chat): Chat =
            if (chat.peerId == userId) chat.copy(isOnline = online, lastSeen = lastSeen ?: chat.lastSeen) else chat

        /** message:read by me on another device: nothing left unread. */
        @JvmStatic
        fun applySocketRead(chatId: String, chat: Chat): Chat = if (chat.id == chatId) chat.copy(unreadCount = 0) else chat

        /** message:read by the other side: my messages up to msgId are read. */
        @JvmStatic
        fun applySocketEvent(chat: Chat, chatId: String, msgId: String): Chat {
            if (chat.id != chatId) return chat
            val upTo = chat.messages.indexOfFirst { it.id == msgId }.let { if (it < 0) chat.messages.lastIndex else it }
            return chat.copy(messages = chat.messages.mapIndexed { i, m -> if (m.fromMe && i <= upTo) m.copy(status = MessageStatus.READ) else m })
        }

        /** message:delivered. */
        @JvmStatic
        fun applySocketPair(chat: Chat, chatId: String, msgId: String): Chat =
            if (chat.id != chatId) chat
            else chat.copy(messages = chat.messages.map { if (it.id == msgId && it.status < MessageStatus.DELIVERED) it.copy(status = MessageStatus.DELIVERED) else it })

        /** message:deleted. */
        @JvmStatic
        fun applySocketDelete(msgId: String, chat: Chat): Chat =
            if (chat.messages.none { it.id == msgId }) chat else chat.copy(messages = chat.messages.filterNot { it.id == msgId })

        /** chat:updated: the fields of the chat as the server lists it. */
        @JvmStatic
        fun applySocketChat(chatId: String, f: LinkedHashMap<String, Any?>, chat: Chat): Chat =
            if (chat.id != chatId) chat else chat.copy(
                name = f["name"] as? String ?: chat.name,
                isPinned = f["pinned"] as? Boolean ?: chat.isPinned,
                isMuted = f["muted"] as? Boolean ?: chat.isMuted,
                isOnline = f["online"] as? Boolean ?: chat.isOnline,
                isBlocked = f["blocked"] as? Boolean ?: chat.isBlocked,
            )

        @JvmStatic
        fun applyPinToggle(target: Chat, chat: Chat): Chat = if (chat.id == target.id) chat.copy(isPinned = !target.isPinned) else chat
    }
}
