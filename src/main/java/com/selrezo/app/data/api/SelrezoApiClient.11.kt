package com.selrezo.app.data.api

import com.selrezo.app.e2e.E2E
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class SelrezoApiClient {

    var e2e: E2E? = null

    @Volatile
    var pending2fa: String? = null

    @Volatile
    var pending2faHint: String = ""

    @Volatile
    var lastAssistantActions: List<String> = emptyList()

    var token: String = ""
        set(value) {
            field = value
        }

    private var _devCode: String? = null
    private var _otpChannel: String = ""
    private var _maskedEmail: String = ""

    suspend fun sendOtpChecked(phone: String, email: String?): Pair<Boolean, String> {
        val r = call("POST", "/auth/send-otp", buildJsonObject {
            put("phone", phone)
            // Blank emails are left out of the body entirely; others are sent trimmed.
            if (email != null && email.isNotBlank()) put("email", email.trim())
        }.toString())
        val j = runCatching { JSON.parseToJsonElement(r.body).jsonObject }.getOrNull()
        // A successful status whose body is not a JSON object counts as failure and falls through
        // to the error path.
        if (r.ok && j != null) {
            // dev_code is only assigned when present, so a code from an earlier successful send
            // survives a response without one; channel and masked email are reset on every
            // success.
            j["dev_code"]?.jsonPrimitive?.contentOrNull?.let { _devCode = it }
            _otpChannel = j["channel"]?.jsonPrimitive?.contentOrNull ?: ""
            // Prefers maskedEmail, then the plain email field, then an empty string.
            _maskedEmail = j["maskedEmail"]?.jsonPrimitive?.contentOrNull
                ?: j["email"]?.jsonPrimitive?.contentOrNull
                ?: ""
            return true to ""
        }
        // Server error text first; otherwise an empty body means no response at all.
        val error = j?.get("error")?.jsonPrimitive?.contentOrNull
            ?: if (r.body.isEmpty()) "Нет соединения с сервером" else "Не удалось отправить код"
        return false to error
    }

    suspend fun set2fa(password: String, hint: String, current: String?): ApiResult =
        call("POST", "/users/me/2fa", buildJsonObject {
            put("password", password)
            put("hint", hint)
            // current is left out of the body, not sent as null, when absent.
            if (current != null) put("current", current)
        }.toString())

    suspend fun setArchived(chatId: String, archived: Boolean): Boolean =
        call("POST", "/chats/$chatId/archive", buildJsonObject {
            put("archived", archived)
        }.toString()).ok

    suspend fun setAvatar(dataUrl: String?): ApiResult =
        call("PATCH", "/users/me", buildJsonObject {
            // A null data URL is sent as an explicit JSON null rather than dropping the key, so
            // the body always carries "avatar".
            put("avatar", if (dataUrl != null) JsonPrimitive(dataUrl) else JsonNull)
        }.toString())

    suspend fun setContactAlias(id: String, alias: String): Boolean =
        call("PATCH", "/contacts/$id", buildJsonObject {
            put("alias", alias)
        }.toString()).ok

    suspend fun setDisappearing(chatId: String, ttlSec: Int): Boolean =
        call("POST", "/chats/$chatId/disappearing", buildJsonObject {
            put("ttlSec", ttlSec)
        }.toString()).ok

    suspend fun setGroupPerms(chatId: String, members: String?, polls: String?): Boolean =
        call("PATCH", "/chats/$chatId/permissions", buildJsonObject {
            // Null arguments are omitted from the body, so an all-null call sends "{}".
            if (members != null) put("members", members)
            if (polls != null) put("polls", polls)
        }.toString()).ok

    suspend fun setMemberRole(chatId: String, userId: String, role: String): Boolean =
        call("POST", "/chats/$chatId/members/$userId/role", buildJsonObject {
            put("role", role)
        }.toString()).ok

    /** Returns the translated text, or an empty string on any failure. */
    suspend fun translate(text: String, targetLang: String): String = try {
        val resp = post("/api/translate", buildJsonObject {
            put("text", text)
            put("targetLang", targetLang)
        }.toString())
        // A missing or null "translation" also yields an empty string, the same as a network or
        // parse failure.
        JSON.parseToJsonElement(resp).jsonObject["translation"]?.jsonPrimitive?.contentOrNull ?: ""
    } catch (e: Exception) {
        ""
    }

    suspend fun unblock(userId: String): Boolean =
        call("DELETE", "/blocks/$userId").ok
}
