package com.selrezo.app.data.api

import android.util.Log
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.sequences.asSequence
import org.json.JSONObject

object SelrezoApiClient {

    // Реакции эмодзи на сообщение (только с сервера). Возвращает все реакции сообщения.
    suspend fun react(msgId: String, emoji: String): Map<String, List<String>>? = try {
        val body = post("/messages/$msgId/reactions",
            buildJsonObject { put("emoji", JsonPrimitive(emoji)) }.toString())
        // A response without a "reactions" object yields an empty map, while any exception yields
        // null, so callers can tell "no reactions" from a failed request.
        val obj = JSONObject(body).optJSONObject("reactions") ?: return emptyMap()
        obj.keys().asSequence().associateWith { k ->
            obj.optJSONArray(k)?.let { arr -> (0 until arr.length()).map { arr.optString(it) } }
                ?: emptyList()
        }
    } catch (e: Exception) { null }

    // Регистрация нового аккаунта. Пустой email не отправляется.
    suspend fun register(phone: String, code: String, name: String, email: String?): AuthResult? = try {
        val body = buildJsonObject {
            put("phone", JsonPrimitive(phone))
            put("code", JsonPrimitive(code))
            put("name", JsonPrimitive(name))
            // A blank email is omitted entirely and a present one is sent trimmed.
            if (!email.isNullOrBlank()) put("email", JsonPrimitive(email.trim()))
        }.toString()
        JSON.decodeFromString<AuthResult?>(post("/auth/register", body))
    } catch (e: Exception) { Log.e("SelrezoAPI","register: ${e.message}"); null }

    // Регистрация push-токена на сервере. Ошибки игнорируются.
    suspend fun registerPushToken(pushToken: String, platform: String) {
        try {
            val body = buildJsonObject {
                put("token", JsonPrimitive(pushToken))
                put("platform", JsonPrimitive(platform))
            }.toString()
            post("/push-token", body)
        } catch (_: Exception) {}
    }

    // Удалить чат из папки (на сервере)
    suspend fun removeChatFromFolder(folderId: String, chatId: String) {
        try { delete("/folders/$folderId/chats/$chatId") } catch (_: Exception) {}
    }

    // Удалить контакта
    suspend fun removeContact(id: String): Boolean =
        call("DELETE", "/contacts/$id").ok

    // Исключить участника из группы → null = ок, иначе текст ошибки
    suspend fun removeGroupMember(chatId: String, userId: String): String? {
        val r = call("DELETE", "/chats/$chatId/members/$userId")
        if (r.ok) return null
        // Null means success. A body that is not JSON or has no "error" string falls back to the
        // fixed message, so a failure never returns null.
        return runCatching { JSON.parseToJsonElement(r.body).jsonObject["error"]?.jsonPrimitive?.contentOrNull }
            .getOrNull() ?: "Не удалось исключить"
    }

    suspend fun reportMessage(msgId: String, reason: String): Boolean = try {
        // True only when the post returns without throwing.
        post("/messages/$msgId/report",
            buildJsonObject { put("reason", JsonPrimitive(reason)) }.toString()); true
    } catch (_: Exception) { false }

    suspend fun requestContact(id: String): String? {
        val body = buildJsonObject { put("contactId", JsonPrimitive(id)) }.toString()
        val r = call("POST", "/contacts", body)
        // Null only when the call fails. A success whose body lacks "status" or cannot be parsed
        // counts as "pending".
        return if (r.ok) runCatching { JSONObject(r.body).optString("status", "pending") }.getOrDefault("pending") else null
    }

    // Ответ на входящую заявку в друзья
    suspend fun respondContactRequest(reqId: String, action: String) {
        try {
            val body = buildJsonObject { put("action", JsonPrimitive(action)) }.toString()
            post("/contact-requests/$reqId/respond", body)
        } catch (e: Exception) { Log.e("SelrezoAPI","respondContactRequest: ${e.message}") }
    }

    suspend fun saveProfile(name: String, bio: String): ApiResult {
        val body = buildJsonObject {
            put("name", JsonPrimitive(name)); put("bio", JsonPrimitive(bio))
        }.toString()
        return call("PATCH", "/users/me", body)
    }

}
