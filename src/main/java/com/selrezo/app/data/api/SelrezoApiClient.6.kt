package com.selrezo.app.data.api

import android.content.SharedPreferences
import android.util.Log
import com.selrezo.app.BuildConfig
import com.selrezo.app.e2e.E2E
import com.selrezo.app.e2e.E2ECore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class SelrezoApiClient(private val prefs: SharedPreferences) {

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .build()

    var apiBase: String
        get() = prefs.getString(KEY_API_BASE, null) ?: ("https://" + BuildConfig.BACKEND_DOMAIN + "/api")
        set(value) = prefs.edit().putString(KEY_API_BASE, value).apply()

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) {
            // Clearing the token removes the key instead of storing null. Logging is installed
            // only for a non-null token and is never uninstalled here.
            prefs.edit().apply { if (value == null) remove(KEY_TOKEN) else putString(KEY_TOKEN, value); apply() }
            if (value != null) AppLog.install(apiBase, value)
        }

    init {
        // Reinstalls logging for a token persisted by an earlier session.
        token?.let { AppLog.install(apiBase, it) }
    }

    var userId: String?
        get() = prefs.getString(KEY_USER_ID, null)
        set(value) = prefs.edit().apply { if (value == null) remove(KEY_USER_ID) else putString(KEY_USER_ID, value); apply() }

    var e2e: E2E? = null; private set

    private var _devCode: String? = null
    private var _otpChannel: String? = null
    private var _maskedEmail: String? = null

    val devCode: String? get() = _devCode
    val otpChannel: String? get() = _otpChannel
    val maskedEmail: String? get() = _maskedEmail

    @Volatile
    var lastAssistantActions: List<String> = emptyList()
        private set

    fun initE2E(currentUserId: String?) {
        // A null argument keeps the stored user id, so callers can reinitialise without passing it
        // again. If both are null, encryption is turned off.
        userId = currentUserId ?: userId; val uid = userId
        if (uid == null) { e2e = null; return }
        // The first six characters of the token act as the pin for the identity. With no token,
        // e2e keeps whatever value it already had.
        val pin = token?.take(6) ?: return
        // A stored identity is opened first, and a new one is created only when open returns null.
        val id = E2ECore.open(pin, uid) ?: E2ECore.create(pin, uid)
        if (id == null) { AppLog.error("E2EE", "create", "no identity (U/E/S), userId=$uid"); e2e = null; return }
        e2e = E2E(id)
    }

    private fun e2eDto(d: MessageDto): MessageDto {
        val e = e2e ?: return d
        // Plain messages pass through unchanged, as do all messages when e2e is null.
        if (!E2ECore.isEncrypted(d.content)) return d
        val p = e.decrypt(d.chatId, d.id, d.content, oj(d.wrap as? JsonObject), d.cipher)
        // On decryption failure the still-encrypted message is logged and returned, not dropped.
        return if (p == null) { AppLog.error("E2EE", "decrypt msg=${d.id}", "cipher=${d.cipher ?: "NONE"} wrap=${if (d.wrap != null) "Y" else "N"}"); d }
        else d.copy(content = p.text, replyToText = p.replyToText ?: d.replyToText)
    }

    private fun oj(o: JsonObject?) = o?.let { JSONObject(it.toString()) }

    private suspend fun get(path: String): String {
        val req = authRequest().get().build()
        // This 25-second cap bounds the whole call, including reading the body, on top of OkHttp's
        // per-phase timeouts.
        val body = withTimeout(25_000) {
            client.newCall(req).executeAwait().use { r ->
                val b = r.body?.string() ?: ""
                if (!r.isSuccessful) throw Exception("GET $path ${r.code}: $b")
                b
            }
        }
        return body
    }

    private suspend fun post(path: String, body: String): String {
        val req = authRequest().post(body.toRequestBody("application/json".toMediaType())).build()
        return client.newCall(req).executeAwait().use { r ->
            if (!r.isSuccessful) throw Exception("POST $path ${r.code}")
            r.body?.string() ?: ""
        }
    }

    suspend fun getUserById(id: String): UserDto? {
        fun isGuest(s: String?) = s != null && Regex("""^(guest-|GUEST-)\d+$""", RegexOption.IGNORE_CASE).containsMatchIn(s)
        return try {
            val u = JSON.decodeFromString<UserDto?>(UserDto.serializer().nullable, get("/users/$id"))
            // A display name or username like "guest-42" or "GUEST-7" (any case, digits only after
            // the dash) is shown as Selrezo-bot in both fields.
            if (isGuest(u?.displayName) || isGuest(u?.username)) u?.copy(displayName = "Selrezo-bot", username = "Selrezo-bot") else u
        } catch (_: Exception) { null }
    }

    suspend fun getCallHistory(): List<CallHistoryDto> {
        return try {
            JSON.decodeFromString<List<CallHistoryDto>>(get("/calls"))
        } catch (e: Exception) {
            Log.e("SelrezoAPI", "getCallHistory: ${e.message}")
            emptyList()
        }
    }

    suspend fun getChats(): List<ChatDto> {
        return try {
            JSON.decodeFromString<List<ChatDto>>(get("/chats")).map { dto ->
                val lastMsg = dto.lastMsg
                val content = (lastMsg?.get("content") as? JsonPrimitive)?.contentOrNull
                val e = e2e
                // Replace an encrypted last-message preview with its decrypted text (or a lock symbol)
                if (lastMsg != null && e != null && E2ECore.isEncrypted(content)) {
                    // A missing id falls back to an empty string, which is still passed to
                    // decrypt.
                    val msgId = (lastMsg["id"] as? JsonPrimitive)?.contentOrNull ?: ""
                    val plain = e.decrypt(dto.id, msgId, content!!, oj(lastMsg["wrap"] as? JsonObject))
                    val text = plain?.text ?: "\uD83D\uDD12"
                    // Only the content field is replaced, and the other last-message fields are
                    // kept.
                    dto.copy(lastMsg = JsonObject(lastMsg + ("content" to JsonPrimitive(text))))
                } else dto
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getContactRequests(): List<ContactRequestDto> {
        return try {
            JSON.decodeFromString<List<ContactRequestDto>>(get("/contact-requests"))
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getContacts(): List<ServerContactDto> {
        return try {
            JSON.decodeFromString<List<ServerContactDto>>(get("/contacts"))
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getDisappearing(chatId: String): Int {
        val r = call("GET", "/chats/$chatId/disappearing")
        // A failed request, an unparsable body or a missing or non-integer ttlSec all yield 0.
        if (!r.ok) return 0
        return runCatching {
            JSON.parseToJsonElement(r.body).jsonObject["ttlSec"]?.jsonPrimitive?.intOrNull ?: 0
        }.getOrDefault(0)
    }

    suspend fun getFolders(): List<FolderDto> {
        return try {
            JSON.decodeFromString<List<FolderDto>>(get("/folders"))
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getMe(): UserDto? {
        return try {
            JSON.decodeFromString<UserDto?>(get("/users/me"))
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getMessages(chatId: String, limit: Int, before: Long?): List<MessageDto> {
        val qs = buildString {
            append("?limit=$limit")
            // before is appended only when non-null. For example, limit 50 and before 1700 give
            // "?limit=50&before=1700".
            if (before != null) append("&before=$before")
        }
        return try {
            val raw = get("/chats/$chatId/messages$qs")
            // Any fetch, parse or decrypt exception yields an empty list, so an error looks the
            // same as an empty chat.
            JSON.decodeFromString<List<MessageDto>>(raw).map { e2eDto(it) }
        } catch (e: Exception) {
            android.util.Log.e("SelrezoDbg", "getMessages ERROR chatId=$chatId: ${e.message}", e)
            emptyList()
        }
    }
}
