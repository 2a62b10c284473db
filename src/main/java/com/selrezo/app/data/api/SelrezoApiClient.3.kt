package com.selrezo.app.data.api

import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import com.selrezo.app.assistant.VoiceBus
import com.selrezo.app.ui.theme.SfyI18n
import java.net.URLEncoder
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

@StabilityInferred(parameters = 0)
class SelrezoApiClient {
    // Raw JSON of each action returned with the last assistant reply
    @Volatile
    private var lastAssistantActions: List<String>? = null

    /**
     * Failures are only logged, so the caller cannot tell whether archiving worked.
     */
    suspend fun archiveChat(chatId: String, archived: Boolean) {
        try {
            val r = buildJsonObject { put("archived", JsonPrimitive(archived)) }
            post("/chats/$chatId/archive", r.toString())
        } catch (e: Exception) { Log.e("SelrezoAPI", "archiveChat: ${e.message}") }
    }

    suspend fun assistantChat(text: String, screen: String): String? {
        return try {
            val r = buildJsonObject {
                put("text", text)
                put("context", VoiceBus.callContext)
                put("ui_lang", SfyI18n.lang)
                put("app_id", "selrezo")
                putJsonObject("app") { put("screen", screen) }
            }.toString()
            val resp = post("/assistant/chat", r)
            Log.d("SelrezoDbg", "assistantChat response=`${resp}`")
            val o = JSON.parseToJsonElement(resp).jsonObject
            // Any "error" key makes this return null, even one whose value is JSON null, and the
            // previously stored actions are left as they were.
            if (o["error"] != null) { Log.e("SelrezoAPI", "assistantChat: ${o["error"]}"); null }
            else {
                // A missing or non-array "actions" field stores an empty list, so actions from an
                // earlier reply are cleared.
                val act = (o["actions"] as? JsonArray)
                    ?.map { it.toString() }.orEmpty()
                lastAssistantActions = act
                // "reply" wins over "say"; a blank or whitespace-only reply comes back as null.
                val reply = o["reply"]?.jsonPrimitive?.contentOrNull
                    ?: o["say"]?.jsonPrimitive?.contentOrNull
                reply?.trim()?.ifBlank { null }
            }
        } catch (e: Exception) { Log.e("SelrezoAPI", "assistantChat: ${e.message}"); null }
    }


    suspend fun block(userId: String): Boolean {
        return call("POST", "/blocks", buildJsonObject { put("userId", JsonPrimitive(userId)) }.toString()).ok
    }

    suspend fun cancelContactRequest(reqId: String): Boolean {
        return call("DELETE", "/contact-requests/$reqId").ok
    }

    suspend fun chatPrefs(chatId: String, muted: Boolean?, pinned: Boolean?): Boolean {
        val body = buildJsonObject {
            // Null arguments are left out, so only the given prefs change; both null sends an
            // empty object.
            muted?.let { put("muted", JsonPrimitive(it)) }
            pinned?.let { put("pinned", JsonPrimitive(it)) }
        }
        return call("PATCH", "/chats/$chatId/prefs", body.toString()).ok
    }

    suspend fun checkPhone(phone: String): Map<String, Any>? {
        return try {
            // URL-encoding keeps a leading '+' from being read as a space.
            val r = get("/auth/check?phone=${URLEncoder.encode(phone, "UTF-8")}")
            val o = JSON.parseToJsonElement(r).jsonObject
            // Missing fields default to false and "", so an unknown phone and a sparse response
            // look the same.
            mapOf(
                "exists" to (o["exists"]?.jsonPrimitive?.booleanOrNull ?: false),
                "name" to (o["name"]?.jsonPrimitive?.contentOrNull ?: ""),
            )
        } catch (e: Exception) { Log.e("SelrezoAPI", "checkPhone: ${e.message}"); null }
    }

    suspend fun clearChat(chatId: String): Boolean {
        return call("POST", "/chats/$chatId/clear").ok
    }

    suspend fun createChat(type: String, name: String, memberIds: List<String>): ChatDto? {
        val body = buildJsonObject {
            put("type", JsonPrimitive(type))
            put("name", JsonPrimitive(name))
            put("memberIds", buildJsonArray {
                for (id in memberIds) add(JsonPrimitive(id))
            })
        }
        return try {
            val r = post("/chats", body.toString())
            // The nullable serializer turns a JSON null body into null, and any failure also gives
            // null without logging.
            JSON.decodeFromString(ChatDto.serializer().nullable, r)
        } catch (e: Exception) { null }
    }

}
