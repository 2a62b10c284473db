package com.selrezo.app.data.api

import util.LogHelper
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class SelrezoApiClient {

    var token: String? = null
        private set

    /** 2FA-stage result: login needs a password step; holds its temp token. */
    @Volatile
    var pending2fa: String? = null
        private set

    @Volatile
    var pending2faHint: String = ""
        private set

    suspend fun login(phone: String, code: String): AuthResult? {
        return try {
            val body = buildJsonObject {
                put("phone", phone); put("code", code)
            }.toString()
            val raw = post("/auth/login", body)
            // An unparsable body leaves needs2fa false, so it falls through to the decode below,
            // which throws and ends in the catch as null.
            val parsed = runCatching { JSON.parseToJsonElement(raw).jsonObject }.getOrNull()
            val needs2fa = parsed?.get("need2fa")?.jsonPrimitive?.booleanOrNull == true
            // A null return means either that a password step is needed or that login failed.
            // Callers tell them apart by whether pending2fa is set.
            if (needs2fa) {
                pending2fa = parsed?.get("tempToken")?.jsonPrimitive?.contentOrNull
                pending2faHint = parsed?.get("hint")?.jsonPrimitive?.contentOrNull.orEmpty()
                null
            } else {
                // Clears a temp token left from an earlier 2FA attempt.
                pending2fa = null
                JSON.decodeFromString(AuthResult.serializer(), raw)
            }
        } catch (e: Exception) {
            LogHelper.log("login: ", e.message, "SelrezoAPI"); null
        }
    }

    /** Second login step: password against the held login temp token. */
    suspend fun login2fa(password: String): AuthResult? {
        // Returns null only when no 2FA step is pending. Server errors throw instead.
        val temp = pending2fa ?: return null
        val body = buildJsonObject {
            put("tempToken", temp); put("password", password)
        }.toString()
        val result = call("POST", "/auth/2fa", body)
        if (!result.ok) throw IllegalStateException(result.error)
        // The token is cleared only after success, so a wrong password can be retried with the
        // same temp token.
        pending2fa = null
        return JSON.decodeFromString(AuthResult.serializer(), result.body)
    }

    suspend fun logoutServer(): Boolean = call("POST", "/auth/logout").ok

    // --- leave / pin ---

    suspend fun leaveChat(chatId: String): Boolean =
        call("DELETE", "/chats/$chatId").ok

    /**
     * Entries without a non-empty id are skipped. Null means the request or parse failed.
     */
    suspend fun getPinnedIds(chatId: String): List<String>? = try {
        val arr = org.json.JSONArray(get("/chats/$chatId/pinned"))
        buildList {
            for (i in 0 until arr.length()) {
                val id = arr.optJSONObject(i)?.optString("id")
                if (!id.isNullOrEmpty()) add(id)
            }
        }
    } catch (e: Exception) {
        null
    }

    // --- polls (raw body) ---

    suspend fun getPollRaw(id: String): String? {
        val result = call("GET", "/polls/$id")
        return if (result.ok) result.body else null
    }

    // --- sessions / settings / user ---

    suspend fun getSessions(): List<SessionDto> {
        val result = call("GET", "/sessions")
        // A failure gives the same empty list as having no sessions.
        if (!result.ok) return emptyList()
        return runCatching { JSON.decodeFromString(ListSerializer(SessionDto.serializer()), result.body) }
            .getOrDefault(emptyList())
    }

    suspend fun getSettings(): JsonObject? {
        val result = call("GET", "/users/me/settings")
        return if (result.ok) result.json else null
    }

    suspend fun getUser(id: String): PeerProfileDto? {
        val result = call("GET", "/users/$id")
        if (!result.ok) return null
        return runCatching { JSON.decodeFromString(PeerProfileDto.serializer(), result.body) }.getOrNull()
    }

}
