package com.selrezo.app.data.api

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class SelrezoApiClient(
    /** Базовый URL API. */
    val baseUrl: String,
) {
    /** Отметить сообщение прочитанным (PATCH /messages/:id/read). Не критично: ошибки глотаются. */
    suspend fun markRead(msgId: String) {
        try {
            patch("/messages/$msgId/read", "{}")
        } catch (e: Exception) {
        }
    }

    // ── Аккаунт: настройки ─────────────────────────────────────────────────

    /** PATCH /users/me/settings (частичное обновление настроек). */
    suspend fun patchSettings(body: JsonObject): Boolean =
        call("PATCH", "/users/me/settings", body.toString()).ok

    // ── Пины чата ──────────────────────────────────────────────────────────

    /** Закрепить (post pin) / открепить (delete pin) сообщение. */
    suspend fun pinMessage(chatId: String, msgId: String, pin: Boolean): Boolean =
        try {
            if (pin) post("/chats/$chatId/pin", buildJsonObject { put("msgId", JsonPrimitive(msgId)) }.toString())
            else delete("/chats/$chatId/pin/$msgId")
            true
        } catch (e: Exception) {
            false
        }

    // ── QR-вход ────────────────────────────────────────────────────────────

    /** URL QR-картинки входа: GET /auth/qr/:id.png. */
    fun qrLinkImageUrl(id: String): String = baseUrl.trimEnd('/') + "/auth/qr/" + encodeUrl(id) + ".png"

    suspend fun qrLinkPoll(id: String): Pair<String, AuthResult?> {
        val r = call("GET", "/auth/qr/${encodeUrl(id)}/poll")
        val json = r.json ?: return "error" to null
        val status = json["status"]?.jsonPrimitive?.contentOrNull ?: return "error" to null
        if (status == "approved") {
            // On "approved" the whole body must decode as a TokenResponse; if it does not, the
            // caller gets "error", so "approved" always comes with a non-null AuthResult.
            val tr = runCatching { JSON.decodeFromString(TokenResponse.serializer(), r.body) }.getOrNull()
            return if (tr != null) status to AuthResult(tr.token, tr.user) else "error" to null
        }
        // pending + scanned=true — QR уже отсканирован, ждём апрува.
        if (status == "pending" && json["scanned"]?.jsonPrimitive?.contentOrNull == "true") return "scanned" to null
        // Any other status, such as "pending" without a scan or "expired", is passed to the caller
        // unchanged.
        return status to null
    }

    /** Создать QR-вход: вернёт его id или null. */
    suspend fun qrLinkStart(): String? {
        val r = call("POST", "/auth/qr/start")
        return if (r.ok) r.json?.get("id")?.jsonPrimitive?.contentOrNull else null
    }

    /** Залогиненный телефон апрувит вход по id из QR. Возвращает null при успехе, иначе текст ошибки. */
    suspend fun qrLoginApprove(id: String): String? {
        val r = call("POST", "/auth/qr/${encodeUrl(id)}/approve")
        if (r.ok) return null
        return runCatching {
            JSON.parseToJsonElement(r.body).jsonObject["error"]?.jsonPrimitive?.contentOrNull
        }.getOrNull() ?: "Не удалось войти"
    }

    /** Сведения для экрана подтверждения: устройство + IP. */
    suspend fun qrLoginInfo(id: String): Pair<Pair<String, String>?, String> {
        // Пара (устройство, IP) + строка ошибки; при успехе ошибка пустая.
        val r = call("GET", "/auth/qr/${encodeUrl(id)}/info")
        // The body is parsed even on a failed response, so a server "error" text can be shown
        // instead of the default.
        val o = runCatching { JSON.parseToJsonElement(r.body).jsonObject }.getOrNull()
        if (!r.ok || o == null) {
            return null to (o?.get("error")?.jsonPrimitive?.contentOrNull ?: "Не удалось проверить QR-код")
        }
        val device = o["device"]?.jsonPrimitive?.contentOrNull ?: "Браузер"
        val ip = o["ip"]?.jsonPrimitive?.contentOrNull ?: ""
        // An empty error string signals success; ip may also be empty when the server omits it.
        return (device to ip) to ""
    }

    /** Залогиненный телефон отклонил вход. */
    suspend fun qrLoginReject(id: String) {
        call("POST", "/auth/qr/${encodeUrl(id)}/reject")
    }
}
