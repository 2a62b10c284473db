package com.selrezo.app.data.api

import android.content.SharedPreferences
import com.selrezo.app.e2e.E2E
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONObject

/**
 * Unknown server fields are ignored, and a null or invalid value for a field that has a default is
 * replaced by that default instead of failing the decode.
 */
private val JSON = Json { ignoreUnknownKeys = true; coerceInputValues = true }

object SelrezoApiClient {

    // Auth state
    private var _token: String? = null
    private var _currentUserId: String = ""
    private var _currentUserName: String = ""
    private var _currentUserAvatar: String = ""

    // Pending OTP verification params (set via setPendingOtp / setDeviceInfo)
    private var _pendingPhone: String? = null
    private var _pendingEmail: String? = null
    private var _pendingDeviceId: String? = null
    private var _pendingDeviceName: String? = null
    private var _activeProfileId: String? = null
    private var _devCode: String? = null

    val currentUserId: String get() = _currentUserId
    val lastDevCode: String? get() = _devCode

    private var _otpChannel: String? = null
    private var _maskedEmail: String? = null

    /** OTP delivery channel from the last sendOtp response. */
    val otpChannel: String? get() = _otpChannel
    /** Masked email hint from the last sendOtp response. */
    val maskedEmail: String? get() = _maskedEmail

    suspend fun searchContactByPhone(phone: String): ServerContactDto? = try {
        val json     = get("/users/search-phone?phone=${phone.encodeUrl()}")
        val o        = JSON.parseToJsonElement(json).jsonObject
        // The endpoint answers a miss with an object holding an "error" key, which is mapped to
        // null rather than decoded as a contact.
        val errField = o.containsKey("error")
        if (errField) null
        else JSON.decodeFromString(ServerContactDto.serializer(), json)
    } catch (e: Exception) {
        android.util.Log.e("SelrezoAPI", "searchContactByPhone: ${e.message}")
        null
    }

    // ── Profiles ──────────────────────────────────────────────────────────────

    suspend fun updateAvatarUrl(): Boolean {
        return false // placeholder
    }

    // ── Contacts & Search ─────────────────────────────────────────────────────

    /**
     * Search users via /users/search.
     * Returns an empty list on failure.
     */
    suspend fun searchPeople(q: String): List<ServerContactDto> {
        val r = call("GET", "/users/search?q=${q.encodeUrl()}")
        // Both a failed response and an undecodable body give an empty list.
        if (!r.ok) return emptyList()
        return try {
            JSON.decodeFromString(ListSerializer(ServerContactDto.serializer()), r.body)
        } catch (_: Throwable) { emptyList() }
    }

    suspend fun searchUsers(q: String): List<UserDto> = try {
        JSON.decodeFromString(ListSerializer(UserDto.serializer()), get("/users/search?q=${q.encodeUrl()}"))
    } catch (_: Exception) { emptyList() }

    // ── Contact Requests ──────────────────────────────────────────────────────

    /** Send a contact request to another user by their user id. */
    suspend fun sendContactRequest(toId: String) {
        try {
            val body = buildJsonObject { put("toId", JsonPrimitive(toId)) }.toString()
            post("/contact-requests", body)
        } catch (e: Exception) { android.util.Log.e("SelrezoAPI", "sendContactRequest: ${e.message}") }
    }

    // ── Messaging ─────────────────────────────────────────────────────────────

    /** Send a message to a chat. Returns the created MessageDto or null. */
    suspend fun sendMessage(
        chatId: String, type: String = "text", content: String, meta: JsonObject? = null,
        replyTo: String? = null,
    ): MessageDto? {
        val plainBody = buildJsonObject {
            put("type",    JsonPrimitive(type))
            put("content", JsonPrimitive(content))
            if (meta != null) put("meta", meta)
        }

        // Encrypt when E2E is set up; if encryption fails the message is not sent.
        val enc: E2E.Enc? = try {
            val e2e = this.e2e
            if (e2e == null) null else {
                // Inner payload keys: "t" is the text, "ty" the type (sent only when not "text"),
                // and "m" the meta.
                val innerObj = JSONObject().put("t", content)
                if (type != "text") innerObj.put("ty", type)
                val metaObj = oj(meta); if (metaObj != null) innerObj.put("m", metaObj)
                e2e.encrypt(chatId, innerObj)
            }
        } catch (e: Throwable) { android.util.Log.e("SelrezoAPI", "e2e encrypt: ${e.message}"); return null }

        // When encrypted, the type stays readable but content becomes ciphertext, and meta travels
        // only inside it.
        val body = if (enc != null) buildJsonObject {
            put("type",    JsonPrimitive(type))
            put("content", JsonPrimitive(enc.content))
            put("wraps", JSON.parseToJsonElement(enc.wraps.toString()))
        } else plainBody

        return try {
            // replyTo is added after encryption, so it is sent outside the encrypted payload in
            // both cases.
            val res = post("/chats/$chatId/messages",
                if (replyTo != null) JsonObject(body + ("replyTo" to JsonPrimitive(replyTo))).toString() else body.toString())
            val dto = JSON.decodeFromString(MessageDto.serializer(), res)
            // The server echoes the ciphertext, so the plaintext content and meta are put back for
            // the caller.
            if (enc != null) dto.copy(content = content, meta = meta) else dto
        } catch (_: Exception) { null }
    }

    suspend fun pushMessage(
        contactId: String, chatId: String, text: String, isSentByMe: Boolean,
    ) {
        // No-op
    }

    private var busEncKey: String? = null
    private var redisUrl: String? = null
    private var wsHandle: kotlinx.coroutines.Job? = null
    private var e2e: E2E? = null

    // ── Public API ────────────────────────────────────────────────────────────

    fun setToken(token: String?) { _token = token; _syncPrefs { prefs -> if (token == null) prefs.remove(PREF_TOKEN) else prefs.putString(PREF_TOKEN, token) } }
    fun setActiveProfile(profileId: String) { _activeProfileId = profileId }

    fun logout() {
        // isLoggedIn turns false immediately, even before the prefs removal has run.
        _syncPrefs { prefs -> prefs.remove(PREF_TOKEN) }
        _token = null; _currentUserId = ""; _currentUserName = ""; _currentUserAvatar = ""
    }

    fun isLoggedIn(): Boolean = _token != null

    // ── Auth ──────────────────────────────────────────────────────────────────

    /**
     * Send OTP to [phone] and optionally [email].
     * Stores dev_code, channel and maskedEmail from the response.
     * Returns true if the server reports ok=true.
     */
    suspend fun sendOtp(phone: String, email: String?): Boolean {
        return try {
            val body = buildJsonObject {
                put("phone", JsonPrimitive(phone))
                if (!email.isNullOrBlank()) put("email", JsonPrimitive(email.trim()))
            }.toString()
            val resp = post("/auth/send-otp", body)
            val obj  = JSON.parseToJsonElement(resp).jsonObject
            // A response without dev_code keeps the previous code; channel and maskedEmail are
            // reset to "" instead.
            obj["dev_code"]?.jsonPrimitive?.contentOrNull?.let { r -> _devCode = r }
            _otpChannel   = obj["channel"]?.jsonPrimitive?.contentOrNull ?: ""
            _maskedEmail  = obj["maskedEmail"]?.jsonPrimitive?.contentOrNull ?: ""
            // If "ok" is missing or not a boolean, fall back to a raw text match that only catches
            // the compact form "ok":true.
            obj["ok"]?.jsonPrimitive?.booleanOrNull ?: resp.contains("\"ok\":true")
        } catch (e: Exception) {
            android.util.Log.e("SelrezoAPI", "sendOtp: ${e.message}")
            false
        }
    }

    /** Verify OTP — params set via setPendingOtp or override directly. */
    suspend fun verifyOtp(
        code: String,
        phone: String? = null, email: String? = null,
        deviceId: String? = null, deviceName: String? = null,
    ): LoginResponseDto? {
        // With no phone passed and none pending, return null without calling the server.
        val resolvedPhone    = phone   ?: _pendingPhone ?: return null
        val resolvedEmail    = email   ?: _pendingEmail
        val resolvedDeviceId = deviceId   ?: _pendingDeviceId   ?: "android-device"
        val resolvedDevName  = deviceName ?: _pendingDeviceName ?: "Android"
        val body = buildJsonObject {
            put("phone",      JsonPrimitive(resolvedPhone))
            // A blank email is left out of the request.
            if (!resolvedEmail.isNullOrBlank()) put("email", JsonPrimitive(resolvedEmail))
            put("code",       JsonPrimitive(code))
            put("deviceId",   JsonPrimitive(resolvedDeviceId))
            put("deviceName", JsonPrimitive(resolvedDevName))
        }.toString()
        return try {
            val resp = post("/auth/verify-otp", body)
            val dto = JSON.decodeFromString(LoginResponseDto.serializer(), resp)
            // Only the token is persisted; the user id, name and avatar stay in memory.
            setToken(dto.token)
            _currentUserId     = dto.user.id
            _currentUserName   = dto.user.name
            _currentUserAvatar = dto.user.avatar
            dto
        } catch (_: Exception) { null }
    }

    /**
     * Fire-and-forget; if prefs is null, the edit is skipped without an error.
     */
    private fun _syncPrefs(block: (SharedPreferences.Editor) -> Unit) {
        // Runs the prefs write on the IO dispatcher
        CoroutineScope(Dispatchers.IO).launch { prefs?.edit()?.let { editor -> block(editor); editor.apply() } }
    }

    // ── OTP ───────────────────────────────────────────────────────────────────

    /** Set the phone/email params to use for the next verifyOtp call. */
    fun setPendingOtp(phone: String, email: String?) {
        _pendingPhone = phone
        // A blank email is stored as null, so verifyOtp leaves it out unless one is passed
        // directly.
        _pendingEmail = email?.takeIf { it.isNotBlank() }
    }

    /** Set device info to use for the next verifyOtp call. */
    fun setDeviceInfo(deviceId: String, deviceName: String) {
        _pendingDeviceId   = deviceId
        _pendingDeviceName = deviceName
    }
}
