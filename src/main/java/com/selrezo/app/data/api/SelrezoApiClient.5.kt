package com.selrezo.app.data.api

import com.selrezo.app.e2e.E2E
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import okhttp3.OkHttpClient
import org.json.JSONObject

class SelrezoApiClient(
    internal val client: OkHttpClient,
) {
    private var e2e: E2E? = null

    /** Uploads this device's public keys and returns the response code. */
    suspend fun e2eRegister(enc: String, sig: String): Int = call(
        "POST", "/e2e/keys",
        buildJsonObject { put("enc", JsonPrimitive(enc)); put("sig", JsonPrimitive(sig)) }.toString()
    ).code

    /**
     * Forwards messages: each message whose payload is known on this device is
     * re-sent end-to-end with its original content, tagged with
     * m.forwarded_from {msgId, chatId}. The remaining ids are forwarded by the
     * server.
     */
    suspend fun forwardMessages(
        toChatId: String,
        fromChatId: String,
        ids: List<String>,
    ): Boolean {
        return try {
            // 1) Capture the original payloads known on this device before
            //    anything is sent.
            val resolved = ids
                .mapNotNull { id -> e2e?.payloadOf(id)?.let { id to JSONObject(it) } }
            // 2) Send each one with the forwarded_from marker added to its
            //    metadata.
            for ((id, payload) in resolved) {
                val meta = payload.optJSONObject("m") ?: JSONObject()
                payload.put(
                    "m",
                    meta.put("forwarded_from", JSONObject().put("msgId", id).put("chatId", fromChatId))
                )
                val ty = payload.optString("ty", "text")
                val delivered = sendE2EPayload(toChatId, ty, payload)
                if (!delivered && ty == "text") {
                    // Not delivered end-to-end: fall back to plain text.
                    sendMessage(toChatId, "text", payload.optString("t"))
                }
            }
            // 3) Ids without a local payload: plain server forward.
            val rest = ids.filterNot { id -> resolved.any { it.first == id } }
            if (rest.isNotEmpty()) {
                val body = buildJsonObject {
                    put("fromChatId", JsonPrimitive(fromChatId))
                    put("msgIds", kotlinx.serialization.json.JsonArray(rest.map { JsonPrimitive(it) }))
                }.toString()
                post("/chats/$toChatId/forward", body)
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    suspend fun getBlocks(): List<ServerContactDto> {
        val result = call("GET", "/blocks")
        if (!result.ok) return emptyList()
        return try {
            JSON.decodeFromString(
                ListSerializer(ServerContactDto.serializer()),
                result.body
            )
        } catch (_: Throwable) {
            emptyList()
        }
    }

    suspend fun emailBounced(email: String): Boolean {
        val result = call("GET", "/auth/email-status?email=${encodeUrl(email.trim())}")
        return result.ok && result.body.contains("\"bounced\":true")
    }

    suspend fun endSession(id: String): ApiResult = call("DELETE", "/sessions/$id")

    suspend fun endOtherSessions(): ApiResult = call("DELETE", "/sessions", "{}")

    suspend fun editMessage(msgId: String, content: String, chatId: String? = null): Boolean {
        // With a chat id the edit is re-encrypted; when that is not possible
        // the content is sent as plain text.
        val e = chatId?.let {
            runCatching { e2e?.encrypt(it, JSONObject().put("t", content)) }.getOrNull()
        }
        return try {
            patch(
                "/messages/$msgId",
                if (e == null) buildJsonObject { put("content", JsonPrimitive(content)) }.toString()
                else JSONObject().put("content", e.content).put("wraps", e.wraps).toString()
            ); true
        } catch (_: Exception) {
            false
        }
    }
}
