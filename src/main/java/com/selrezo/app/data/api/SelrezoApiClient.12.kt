package com.selrezo.app.data.api

import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient

class SelrezoApiClient(internal val client: OkHttpClient) {

    /**
     * Any network, HTTP or parse failure is logged and returns null.
     */
    suspend fun verifyOtp(phone: String, code: String, name: String): TokenResponse? = try {
        post("/auth/verify-otp", buildJsonObject {
            put("phone", phone); put("code", code); put("name", name)
        }.toString()).let { JSON.decodeFromString<TokenResponse?>(it) }
    } catch (e: Exception) { Log.e("SelrezoAPI", "verifyOtp: ${e.message}"); null }

    suspend fun updateMe(
        name: String? = null, bio: String? = null, lang: String? = null,
        theme: String? = null, status: String? = null,
    ): UserDto? = try {
        // Null arguments are left out of the body rather than sent as JSON null.
        val body = buildJsonObject {
            name?.let { put("name", it) }
            bio?.let { put("bio", it) }
            lang?.let { put("lang", it) }
            theme?.let { put("theme", it) }
            status?.let { put("status", it) }
        }
        patch("/users/me", body.toString()).let { JSON.decodeFromString<UserDto?>(it) }
    } catch (e: Exception) { null }

    /** Uploads media through uploadE2E; when that gives no result, uploads the bytes directly. */
    suspend fun uploadMedia(
        chatId: String,
        bytes: ByteArray,
        name: String,
        mime: String,
        kind: String,
        extra: Map<String, String> = emptyMap(),
    ): String? {
        // Write the bytes to a temporary file off the main thread.
        val prepared: File? = withContext(Dispatchers.IO) { prepareMediaFile(bytes) }
        val id = try {
            // A missing or non-numeric duration becomes null.
            val duration = extra["duration"]?.toIntOrNull()
            // A null prepared file throws here; the finally still runs and the exception reaches
            // the caller uncaught.
            uploadE2E(chatId, prepared!!, name, mime, kind, duration)
        } finally {
            prepared?.delete()                                 // always clean up temp file
        }
        return when {
            id != null && id != "\u0000" -> id
            id != null -> null                                 // "\u0000" marker yields no id
            else -> {
                // No E2E result: upload the source bytes directly
                withContext(Dispatchers.IO) {
                    // Uses the original bytes because the temp file was already deleted above.
                    uploadMediaFallback(kind, name, bytes, mime, this@SelrezoApiClient, chatId, extra)
                }
            }
        }
    }

    /** Upload from a file on disk, with the same handling of the uploadE2E result. */
    suspend fun uploadMediaFile(
        chatId: String,
        file: File,
        name: String,
        mime: String,
        kind: String,
    ): String? {
        // The caller's file is not deleted here.
        val id = uploadE2E(chatId, file, name, mime, kind, null)
        return when {
            id != null && id != "\u0000" -> id
            id != null -> null
            else -> withContext(Dispatchers.IO) {
                uploadMediaFileFallback(kind, name, this@SelrezoApiClient, chatId, mime, file)
            }
        }
    }

    suspend fun votePollRaw(id: String, idx: Int): String? {
        val r = call("POST", "/polls/$id/vote",
            buildJsonObject { put("optionIdx", idx) }.toString())
        return if (r.ok) r.body else null
    }

    data class ApiResult(val code: Int, val body: String) {
        /**
         * Null when the body is not valid JSON or not an object.
         */
        val json: JsonObject? get() = try { JSON.parseToJsonElement(body).jsonObject } catch (_: Throwable) { null }
        val error: String get() = json?.get("error")?.jsonPrimitive?.contentOrNull
            ?: if (code == 0) "Нет соединения с сервером" else "Ошибка $code"
        val ok get() = code in 200..299
    }
}
