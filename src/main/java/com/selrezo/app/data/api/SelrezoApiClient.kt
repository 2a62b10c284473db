package com.selrezo.app.data.api

import android.util.Log
import com.selrezo.app.e2e.E2E
import com.selrezo.app.e2e.E2ECore
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Клиент REST API мессенджера.
 */
class SelrezoApiClient(
    private val baseUrl: String = "https://messenger.example",
) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    /** E2E-шифратор. null — пока не настроен, тогда сообщения идут без расшифровки. */
    private var e2e: E2E? = null

    /**
     * Volatile so that a write on one thread is seen by calls on another.
     */
    @Volatile
    private var pending2fa: String? = null

    private var token: String? = null

    private var _devCode: String = ""
    private var _otpChannel: String = ""
    private var _maskedEmail: String = ""

    @Volatile
    private var lastAssistantActions: List<String> = emptyList()

    @Volatile
    private var pending2faHint: String = ""

    /** Отдельный клиент для загрузок, создаётся лениво на основе основного. */
    private val uploadClient: OkHttpClient by lazy { client.newBuilder().build() }

    // ---- E2E: расшифровка зашифрованных сообщений ----
    /** Зашифрованное сообщение → открытый текст; если расшифровать нельзя — как есть.
     *  Поле forwarded_from из исходных meta переносится в расшифрованные meta. */
    private fun e2eDto(d: MessageDto): MessageDto {
        val e = e2e ?: return d
        // Unencrypted messages pass through unchanged even when E2E is set up.
        if (!E2ECore.isEncrypted(d.content)) return d
        // A failed decryption keeps the message as received, so the UI shows the ciphertext rather
        // than dropping it.
        val msg = e.decrypt(d.chatId, d.id, d.content, oj(d.wrap), oj(d.meta)) ?: return d
        val forwarded = d.meta?.get("forwarded_from")
        val metaMap = jo(msg.meta)
        // The original forwarded_from always wins over any decrypted value; if the decrypted meta
        // is null, an empty object is used as the base.
        val merged = if (forwarded != null) JsonObject((metaMap ?: JsonObject(emptyMap())) + ("forwarded_from" to forwarded)) else metaMap
        return d.copy(content = msg.text, meta = merged)
    }
    /**
     * Converts between kotlinx and org.json by round-tripping through the JSON text, since E2E
     * works with JSONObject.
     */
    private fun oj(o: JsonObject?): JSONObject? = o?.let { JSONObject(it.toString()) }
    private fun jo(o: JSONObject?): JsonObject? = o?.let { JSON.parseToJsonElement(it.toString()).jsonObject }

    /** Шифрует payload для чата и отправляет его сообщением типа [type]; false — если E2E не настроен или шифрование не удалось. */
    private suspend fun sendE2EPayload(chatId: String, type: String, payload: JSONObject): Boolean {
        val e = e2e ?: return false
        val enc = e.encrypt(chatId, payload) ?: return false
        val body = JSONObject().put("type", type).put("content", enc.content).put("wraps", enc.wraps).toString()
        return call("POST", "/chats/$chatId/messages", body).ok
    }

    // ---- helpers ----
    private fun headers(): Headers = Headers.Builder().apply {
        add("Content-Type", "application/json")
        // Without a token the request goes out unauthenticated.
        token?.let { add("Authorization", "Bearer $it") }
    }.build()

    private suspend fun get(path: String): String = withContext(Dispatchers.IO) {
        val req = Request.Builder().url(baseUrl + path).headers(headers()).get().build()
        val resp = client.newCall(req).execute()
        // A missing body yields an empty string, and a failed response is only logged, so callers
        // get the error body as if it were data.
        val body = resp.body?.string() ?: ""
        if (!resp.isSuccessful) Log.e("SelrezoAPI", "GET $path → ${resp.code}: $body")
        body
    }

    private suspend fun call(method: String, path: String, body: String? = null): ApiResult = withContext(Dispatchers.IO) {
        val req = Request.Builder().url(baseUrl + path).headers(headers()).apply {
            // OkHttp requires a body for PUT, PATCH and POST, so a missing body becomes an empty
            // string, or "{}" for POST.
            when (method) {
                "GET" -> get()
                "DELETE" -> if (body != null) delete(body.toRequestBody(MT)) else delete()
                "PUT" -> put((body ?: "").toRequestBody(MT))
                "PATCH" -> patch((body ?: "").toRequestBody(MT))
                "POST" -> post((body ?: "{}").toRequestBody(MT))
            }
        }.build()
        val resp = client.newCall(req).execute()
        ApiResult(resp.isSuccessful, resp.code)
    }

    private suspend fun post(path: String, body: String = "{}"): String = withContext(Dispatchers.IO) {
        val req = Request.Builder().url(baseUrl + path).headers(headers()).post(body.toRequestBody(MT)).build()
        val resp = client.newCall(req).execute()
        val out = resp.body?.string() ?: ""
        if (!resp.isSuccessful) Log.e("SelrezoAPI", "POST $path → ${resp.code}: $out")
        out
    }

    private suspend fun patch(path: String, body: String): String = withContext(Dispatchers.IO) {
        val req = Request.Builder().url(baseUrl + path).headers(headers()).patch(body.toRequestBody(MT)).build()
        // Unlike get and post, the status is neither checked nor logged here.
        client.newCall(req).execute().body?.string() ?: ""
    }

    private suspend fun delete(path: String, body: String = ""): String = withContext(Dispatchers.IO) {
        val b = Request.Builder().url(baseUrl + path).headers(headers())
        val req = if (body.isNotEmpty()) b.delete(body.toRequestBody(MT)).build() else b.delete().build()
        client.newCall(req).execute().body?.string() ?: ""
    }

    /**
     * Spaces become "+", as in form encoding.
     */
    private fun String.encodeUrl(): String = URLEncoder.encode(this, "UTF-8")
    /**
     * Any parse failure, a non-object root, a missing or null "error", or a non-primitive "error"
     * all give the fallback.
     */
    private fun errText(json: String, fallback: String): String =
        runCatching { JSON.parseToJsonElement(json).jsonObject["error"]?.jsonPrimitive?.contentOrNull }.getOrNull() ?: fallback
}
