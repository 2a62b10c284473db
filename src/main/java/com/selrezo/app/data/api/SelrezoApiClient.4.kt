package com.selrezo.app.data.api

import util.ComposeLayoutHelper
import com.selrezo.app.e2e.E2E
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import okhttp3.Request
import java.net.URI
import org.json.JSONArray
import org.json.JSONObject

class SelrezoApiClient {

    private var e2e: E2E? = null

    suspend fun createFolder(name: String, icon: String): FolderDto? = try {
        // Network, HTTP or decode failures all collapse to null.
        JSON.decodeFromString(FolderDto.serializer().nullable, post("/folders", buildJsonObject { put("name", JsonPrimitive(name)); put("icon", JsonPrimitive(icon)) }.toString()))
    } catch (_: Exception) { null }

    suspend fun deleteFolder(id: String) {
        try { delete("/folders/$id") } catch (_: Exception) {}
    }

    /** -> null on success, error text otherwise. */
    suspend fun createPoll(chatId: String, question: String, options: List<String>, multiple: Boolean, anonymous: Boolean): String? {
        val body = JsonObject(mapOf(
            "question" to JsonPrimitive(question),
            "options" to JsonArray(options.map { JsonPrimitive(it) }),
            "multiple" to JsonPrimitive(multiple),
            "anonymous" to JsonPrimitive(anonymous),
        )).toString()
        val r = call("POST", "/chats/$chatId/polls", body)
        return if (r.ok) null else errText(r.body, "Не удалось создать опрос")
    }

    /** Deletes the message; false on failure. */
    suspend fun deleteMessage(msgId: String): Boolean = try { delete("/messages/$msgId"); true } catch (_: Exception) { false }

    /** DELETE /users/me with body {confirm:"DELETE"}. */
    suspend fun deleteAccount(): ApiResult =
        call("DELETE", "/users/me", JsonObject(mapOf("confirm" to JsonPrimitive("DELETE"))).toString())

    /** DELETE /users/me/2fa — disable 2FA. */
    suspend fun disable2fa(password: String): ApiResult =
        call("DELETE", "/users/me/2fa", JsonObject(mapOf("password" to JsonPrimitive(password))).toString())

    /** Downloads a backend-served file. */
    suspend fun downloadBytes(url: String): ByteArray = withContext(Dispatchers.IO) {
        val abs = if (url.startsWith("http")) url else wsBase().removeSuffix("/ws") + "/" + url.trimStart('/')
        val builder = Request.Builder().url(abs)
        // The bearer token goes only to the backend's own host, so absolute links to other hosts
        // are fetched without an Authorization header.
        if (isBackendUrl(abs)) builder.header("Authorization", bearer())
        http().newCall(builder.build()).execute()
            .use { it.body?.bytes() ?: ByteArray(0) }
    }

    /**
     * Any URI parse error, or a base with no host, counts as not the backend.
     */
    private fun isBackendUrl(url: String): Boolean = runCatching {
        val base = URI(wsBase()).host
        val target = URI(url).host
        base != null && base.equals(target, ignoreCase = true)
    }.getOrDefault(false)

    // ----- E2E -----
    /** GET /e2e/chats/{id}/devices. */
    suspend fun e2eChatDevices(chatId: String): JSONObject? {
        val r = call("GET", "/e2e/chats/$chatId/devices")
        return if (r.ok) runCatching { JSONObject(r.body) }.getOrNull() else null
    }

    /** GET /e2e/devices/{id}. */
    suspend fun e2eDevice(deviceId: String): JSONObject? {
        val r = call("GET", "/e2e/devices/$deviceId")
        return if (r.ok) runCatching { JSONObject(r.body) }.getOrNull() else null
    }

    /** Encrypts text for the chat; null when E2E is unavailable or fails. */
    suspend fun e2eEncryptText(chatId: String, text: String): E2E.Enc? {
        return try {
            // Returns null when no E2E instance is set.
            val e = e2e ?: return null
            // The text is wrapped as {"t": text} before encryption.
            e.encrypt(chatId, JSONObject().put("t", text))
        } catch (t: Throwable) { ComposeLayoutHelper.log("e2e: ", t.message, "SelrezoAPI"); null }
    }

    /** GET /e2e/mywraps. */
    suspend fun e2eMyWraps(after: Long): JSONObject? {
        // At most 300 entries per call, and `after` is passed through unchanged.
        val r = call("GET", "/e2e/mywraps?after=$after&limit=300")
        return if (r.ok) runCatching { JSONObject(r.body) }.getOrNull() else null
    }

    /** POST /e2e/wraps -> saved count. */
    suspend fun e2ePostWraps(wraps: JSONArray): Int {
        val r = call("POST", "/e2e/wraps", JSONObject().put("wraps", wraps).toString())
        // -1 means the request failed, while 0 also covers an unreadable body or a missing "saved"
        // field.
        return if (r.ok) runCatching { JSONObject(r.body).optInt("saved") }.getOrDefault(0) else -1
    }

}
