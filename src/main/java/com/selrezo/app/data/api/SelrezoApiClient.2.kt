package com.selrezo.app.data.api

import android.util.Log
import com.selrezo.app.e2e.E2E
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import org.json.JSONObject

class SelrezoApiClient {
    private val client: OkHttpClient = OkHttpClient()

    // клиент с увеличенными таймаутами записи и чтения для загрузок.
    private val uploadClient: OkHttpClient by lazy {
        // Derived from client, so it shares that client's connection pool; it is only built on the
        // first upload.
        client.newBuilder()
            .writeTimeout(5, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).build()
    }

    // ── E2E ────────────────────────────────────────────────────────────────────
    private var e2e: E2E? = null

    /**
     * Шифрует файл и загружает его, если для чата включено E2E; иначе null.
     */
    private suspend fun uploadE2E(chatId: String, src: File, name: String, mime: String, kind: String, duration: Int?): String? {
        // Returns null when there is no engine or E2E is off for this chat, without touching the
        // file.
        val engine = e2e ?: return null
        if (!engine.enabledFor(chatId)) return null
        // подготовка зашифрованного файла — на Dispatchers.IO
        val prepared = withContext(Dispatchers.IO) { engine.encryptFile(src, name, mime, duration) }
        // The finally block deletes the temporary encrypted file on every exit, including the
        // early null return when encrypt fails.
        return try {
            // шифруются только метаданные готового prepared.payloadFile.
            val json = JSONObject().put("t", "").put("ty", kind).put("f", prepared.payloadFile)
            val enc = engine.encrypt(chatId, json) ?: return null
            // загрузка зашифрованного файла на IO.
            val out = withContext(Dispatchers.IO) { uploadEncrypted(kind, enc, prepared, chatId, engine, name, src) }
            // An empty upload result becomes a single NUL character, so a non-null return never
            // comes back as an empty string once the encrypted path has run.
            out.ifEmpty { "\u0000" }
        } finally {
            // временный enc-файл удаляется даже на ошибке/отмене.
            prepared.file.delete()
        }
    }
    /**
     * POST /api/ai-reply. системный промпт ([system]) идёт
     * как поле system запроса — не как сообщение диалога.
     */
    suspend fun aiReply(messages: List<ApiMessage>, system: String, maxTokens: Int): String {
        // Every failure, whether encoding, network or parsing, is logged and yields "".
        val body = try {
            JSON.encodeToString(mapOf("messages" to messages, "system" to system, "max_tokens" to maxTokens))
        } catch (err: Exception) {
            Log.w("SelrezoAPI", "aiReply: ${err.message}"); return ""
        }
        val resp = try { post("/api/ai-reply", body) } catch (err: Exception) {
            Log.w("SelrezoAPI", "aiReply: ${err.message}"); return ""
        }
        return try {
            val parsed = JSON.decodeFromString<AiResponse>(resp)
            // Only "text" blocks are kept, joined by newlines and trimmed. For example, "a" and "b
            // " give "a\nb".
            parsed.content.filter { it.type == "text" }.joinToString("\n") { it.text }.trim()
        } catch (err: Exception) { Log.w("SelrezoAPI", "aiReply: ${err.message}"); "" }
    }

    /** POST /contacts. добавить собеседника в контакты. */
    suspend fun addContact(id: String): Boolean {
        val body = buildJsonObject { put("contactId", id) }.toString()
        return call("POST", "/contacts", body).ok
    }
    /** POST /chats/:id/members. добавить участника в чат. */
    suspend fun addChatMember(chatId: String, userId: String): Boolean {
        val body = buildJsonObject { put("userId", userId) }.toString()
        return call("POST", "/chats/$chatId/members", body).ok
    }

    /** POST /folders/:id/chats. добавить чат в папку. */
    suspend fun addChatToFolder(folderId: String, chatId: String) {
        // Errors are swallowed, so the caller gets no success signal.
        try {
            post("/folders/$folderId/chats", buildJsonObject { put("chatId", chatId) }.toString())
        } catch (_: Exception) {}
    }

    // ── серверные напоминания. ──────────────────────────────────────────────
    /** POST /reminders. null при успехе, иначе текст ошибки. */
    suspend fun addReminder(chatId: String, msgId: String?, preview: String, at: Long): String? {
        val body = buildJsonObject {
            // When msgId is null the key is left out rather than sent as null.
            put("chatId", chatId); msgId?.let { put("msgId", it) }
            put("preview", preview); put("remindAt", at)
        }.toString()
        val r = call("POST", "/reminders", body); return if (r.ok) null else errText(r.body, "Не удалось поставить напоминание")
    }

}
