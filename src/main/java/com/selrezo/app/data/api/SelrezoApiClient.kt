/*
 * Wraps the messenger's REST backend for the app: it builds JSON request bodies, sends them
 * through OkHttp and turns the answers into DTOs, plain values or an ApiResult. Requests take one
 * of four paths. The private get and post suspend on executeAwait and throw on a non-2xx status.
 * patch and delete run a blocking execute on Dispatchers.IO and return the body. call delegates to
 * apiCall and hands back an ApiResult that callers test with ok. Shared state is the token and
 * user id kept in SharedPreferences, the e2e encryptor set up by initE2E, and the pending OTP, 2FA
 * and dev-code fields that earlier calls fill for later ones (setPendingOtp before verifyOtp,
 * login before login2fa). When e2e is set, messages are encrypted on send and decrypted on read,
 * and uploads try the encrypted path before a plain multipart upload.
 */
package com.selrezo.app.data.api

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.selrezo.app.BuildConfig
import com.selrezo.app.assistant.VoiceBus
import com.selrezo.app.e2e.E2E
import com.selrezo.app.e2e.E2ECore
import com.selrezo.app.ui.theme.SfyI18n
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.sequences.asSequence
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * One shared decoder for every parse in this file. ignoreUnknownKeys lets the server add fields
 * without breaking decoding, and coerceInputValues turns a JSON null for a non-null property with
 * a default into that default, so a message sent with "type": null decodes as "text".
 */
private val JSON = Json { configureJson(this) }

/** The settings of [JSON] (also reached from Java as ApiMapper kind 4). */
fun configureJson(b: JsonBuilder): Any {
    // Both options are set on the builder that is passed in, so JSON and any other caller of this
    // function get the same settings.
    b.ignoreUnknownKeys = true; b.coerceInputValues = true
    // Unit is returned as Any, so the function has a value result for callers that expect one.
    return Unit
}

/** JSON request bodies. */
internal val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

/** SharedPreferences of the app: the token under [PREF_TOKEN] is read directly by the services. */
const val PREFS = "selrezo_prefs"
/**
 * KEY_TOKEN is the same key under a second name, so setToken, the init read and logout all touch
 * one preference entry.
 */
const val PREF_TOKEN = "auth_token"
const val KEY_TOKEN = PREF_TOKEN
const val KEY_USER_ID = "user_id"
/** The API base URL ("https://host/api"); a run or test points the app at another server by setting it. */
const val KEY_API_BASE = "api_base"

/** Runs the call on OkHttp's threads and resumes with its response; cancelling the coroutine cancels the call. */
internal suspend fun Call.executeAwait(): Response = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancel() }
    // The response is handed over unclosed, so the caller owns it and must close it, as get and
    // post do with use. A non-2xx status still resumes normally; only an IOException from OkHttp
    // becomes an exception in the coroutine.
    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
        override fun onResponse(call: Call, response: Response) = cont.resume(response)
    })
}

/** Login answer of /auth/verify-otp. */
@Serializable
data class LoginResponseDto(val token: String, val user: LoginUserDto)

/**
 * name and avatar default to empty strings, so a user object that carries only an id still
 * decodes.
 */
@Serializable
data class LoginUserDto(val id: String, val name: String = "", val avatar: String = "")

/** A chat message as the server sends it; for an E2E chat [content] is ciphertext and [wrap] this device's key wrap. */
@Serializable
data class MessageDto(
    val id: String,
    val chatId: String,
    val senderId: String? = null,
    val senderName: String? = null,
    val type: String = "text",
    val content: String = "",
    val meta: JsonObject? = null,
    val wrap: JsonObject? = null,
    val cipher: String? = null,
    val replyTo: String? = null,
    val replyToText: String? = null,
    val ts: Long = 0,
    val edited: Boolean = false,
    val status: String = "sent",
    val reactions: Map<String, List<String>> = emptyMap(),
    val pollId: String? = null,
)

/**
 * Клиент REST API мессенджера.
 *
 * Every request goes to [apiBase] (SharedPreferences [KEY_API_BASE], by default
 * "https://" + BuildConfig.BACKEND_DOMAIN + "/api"); without [prefs] the default is used.
 */
class SelrezoApiClient(private val prefs: SharedPreferences? = null) {

    /** The app's own settings ([PREFS]), where the services also read the token. */
    constructor(context: Context) : this(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE))

    /**
     * The base client behind get, post, patch and delete: 15 s to connect, 30 s between reads and
     * 15 s per write.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    // клиент с увеличенными таймаутами записи и чтения для загрузок.
    internal val uploadClient: OkHttpClient by lazy {
        // newBuilder shares this client's connection pool and dispatcher and changes only the
        // write and read timeouts. The lazy delegate builds it on first use, whether that is an
        // upload or downloadBytes through http().
        client.newBuilder()
            .writeTimeout(5, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).build()
    }

    /**
     * The getter reads the preference on every access, so a changed base applies to the next
     * request without rebuilding the client. Without prefs the setter does nothing and the getter
     * always returns the default.
     */
    var apiBase: String
        get() = prefs?.getString(KEY_API_BASE, null) ?: ("https://" + BuildConfig.BACKEND_DOMAIN + "/api")
        set(value) { prefs?.edit()?.putString(KEY_API_BASE, value)?.apply() }

    /** Базовый URL API. */
    val baseUrl: String get() = apiBase.trimEnd('/')

    /** The socket base: the origin of [apiBase] + "/ws" (socket.io connects at its origin). */
    fun wsBase(): String = baseUrl.removeSuffix("/api") + "/ws"

    // Auth state
    @Volatile
    private var _token: String? = prefs?.getString(KEY_TOKEN, null)

    /**
     * Reads the volatile in-memory copy. Every assignment goes through setToken, so the preference
     * and AppLog stay in step with it.
     */
    var token: String?
        get() = _token
        /**
         * The property's JVM setter would be named setToken(String) and clash with the explicit
         * setToken function, so it is renamed.
         */
        @JvmName("putToken") set(value) = setToken(value)

    /**
     * Initialisers run in declaration order, and this block comes after _token, so the token
     * loaded from prefs is already there. AppLog is installed only when a saved token exists.
     */
    init {
        token?.let { AppLog.install(apiBase, it) }
    }

    /**
     * Not cached, unlike the token: each read and write goes straight to prefs, and assigning null
     * removes the key.
     */
    var userId: String?
        get() = prefs?.getString(KEY_USER_ID, null)
        set(value) { prefs?.edit()?.apply { if (value == null) remove(KEY_USER_ID) else putString(KEY_USER_ID, value); apply() } }

    /**
     * Only the three-argument-default verifyOtp fills these, and logout resets them to empty
     * strings, so they stay empty after a login by any other route.
     */
    private var _currentUserId: String = ""
    private var _currentUserName: String = ""
    private var _currentUserAvatar: String = ""

    // Pending OTP verification params (set via setPendingOtp / setDeviceInfo)
    private var _pendingPhone: String? = null
    /**
     * These pending values are read only as fallbacks by verifyOtp when the matching argument is
     * null.
     */
    private var _pendingEmail: String? = null
    private var _pendingDeviceId: String? = null
    private var _pendingDeviceName: String? = null
    private var _activeProfileId: String? = null
    /**
     * Overwritten only when a send-OTP response carries dev_code, so an answer without it keeps
     * the previous code.
     */
    private var _devCode: String? = null

    /**
     * Empty until verifyOtp succeeds in this process, because it is not restored from prefs.
     */
    val currentUserId: String get() = _currentUserId
    /**
     * lastDevCode and devCode read the same field.
     */
    val lastDevCode: String? get() = _devCode
    val devCode: String? get() = _devCode

    /**
     * sendOtp and sendOtpChecked reset both to an empty string on every parsed response, so a
     * stale channel or email hint does not outlive a new request.
     */
    private var _otpChannel: String? = null
    private var _maskedEmail: String? = null

    /** OTP delivery channel from the last sendOtp response. */
    val otpChannel: String? get() = _otpChannel
    /** Masked email hint from the last sendOtp response. */
    val maskedEmail: String? get() = _maskedEmail

    /** E2E-шифратор. null — пока не настроен, тогда сообщения идут без расшифровки. */
    var e2e: E2E? = null

    /** 2FA-stage result: login needs a password step; holds its temp token. */
    @Volatile
    var pending2fa: String? = null

    /**
     * Filled together with pending2fa when login answers need2fa. It becomes empty when the server
     * sends no hint.
     */
    @Volatile
    var pending2faHint: String = ""

    /** The server's error text of the last failed login or registration. */
    @Volatile
    var authFailure: String? = null

    // Raw JSON of each action returned with the last assistant reply
    @Volatile
    var lastAssistantActions: List<String> = emptyList()

    private var busEncKey: String? = null
    private var redisUrl: String? = null
    private var wsHandle: kotlinx.coroutines.Job? = null

    /**
     * Builds the E2E encryptor for a user and registers the device keys. An id passed in is stored
     * as userId first; null keeps the stored one. With no user id the encryptor is dropped. With
     * no token the method returns and leaves e2e as it was.
     */
    fun initE2E(currentUserId: String?) {
        // The userId setter persists the id, so the resolved uid is read back from prefs.
        userId = currentUserId ?: userId; val uid = userId
        if (uid == null) { e2e = null; return }
        // The first six characters of the token are the pin for opening or creating the identity.
        val pin = token?.take(6) ?: return
        // The identity is kept in this client's preferences.
        E2ECore.prefs = prefs ?: E2ECore.prefs
        // An existing identity for this pin and user is preferred; create runs only when open
        // gives null.
        val id = E2ECore.open(pin, uid) ?: E2ECore.create(pin, uid)
        if (id == null) { AppLog.error("E2EE", "create", "no identity (U/E/S), userId=$uid"); e2e = null; return }
        // The encryptor receives this client.
        e2e = E2E(id, this)
        // This device's public keys go to the server, so that others can encrypt for it.
        CoroutineScope(Dispatchers.IO).launch { e2e?.register() }
    }

    // ---- E2E: расшифровка зашифрованных сообщений ----
    /** Зашифрованное сообщение → открытый текст; если расшифровать нельзя — как есть.
     *  Поле forwarded_from из исходных meta переносится в расшифрованные meta. */
    private fun e2eDto(d: MessageDto): MessageDto {
        // Until initE2E has produced an encryptor, messages are passed through unchanged,
        // ciphertext included.
        val e = e2e ?: return d
        // Only content that E2ECore.isEncrypted recognises is sent to decrypt; plain messages in
        // the same chat skip it.
        if (!E2ECore.isEncrypted(d.content)) return d
        // E2E works on org.json objects, so the kotlinx wrap and meta are converted first. A
        // failed decrypt is logged and the ciphertext DTO is returned unchanged.
        val msg = e.decrypt(d.chatId, d.id, d.content, toOrgJson(d.wrap), toOrgJson(d.meta))
            ?: run { AppLog.error("E2EE", "decrypt msg=${d.id}", "cipher=${d.cipher ?: "NONE"} wrap=${if (d.wrap != null) "Y" else "N"}"); return d }
        // Taken from the server-side meta before it is replaced by the decrypted meta.
        val forwarded = d.meta?.get("forwarded_from")
        val metaMap = toKotlinxJson(msg.meta)
        // With Map plus, the right-hand pair wins, so the server's forwarded_from replaces any
        // such key in the decrypted meta. With no decrypted meta, it becomes the only key.
        val merged = if (forwarded != null) JsonObject((metaMap ?: JsonObject(emptyMap())) + ("forwarded_from" to forwarded)) else metaMap
        // A reply preview from the decrypted payload wins; otherwise the server's replyToText is
        // kept.
        return d.copy(content = msg.text, meta = merged, replyToText = msg.replyToText ?: d.replyToText)
    }
    /**
     * Both conversions round-trip through the JSON text, so neither result shares objects with the
     * input.
     */
    private fun toOrgJson(o: JsonObject?): JSONObject? = o?.let { JSONObject(it.toString()) }
    private fun toKotlinxJson(o: JSONObject?): JsonObject? = o?.let { JSON.parseToJsonElement(it.toString()).jsonObject }

    /** Шифрует payload для чата и отправляет его сообщением типа [type]; false — если E2E не настроен или шифрование не удалось. */
    private suspend fun sendE2EPayload(chatId: String, type: String, payload: JSONObject): Boolean {
        // No encryptor or a null encryption result gives false, and nothing is posted.
        val e = e2e ?: return false
        val enc = e.encrypt(chatId, payload) ?: return false
        // Only the type, the ciphertext and the key wraps go to the server; the plaintext payload
        // never leaves this method.
        val body = JSONObject().put("type", type).put("content", enc.content).put("wraps", enc.wraps).toString()
        // The result depends on the HTTP status alone; the response body is not read.
        return call("POST", "/chats/$chatId/messages", body).ok
    }

    // ---- helpers ----
    internal fun headers(): Headers = Headers.Builder().apply {
        // Added to every request built from these headers, GET and DELETE included.
        add("Content-Type", "application/json")
        // With no token the request goes out with no Authorization header at all.
        token?.let { add("Authorization", "Bearer $it") }
    }.build()

    /**
     * With no token this gives "Bearer " with nothing after it.
     */
    private fun bearer(): String = "Bearer ${token.orEmpty()}"

    /**
     * downloadBytes uses the upload client, so downloads get its longer read timeout.
     */
    private fun http(): OkHttpClient = uploadClient

    private fun authRequest(path: String): Request.Builder = Request.Builder().url(baseUrl + path).headers(headers())

    /**
     * Moves to Dispatchers.IO and delegates to apiCall. Callers check ApiResult.ok instead of
     * catching exceptions, as they must with get and post.
     */
    private suspend fun call(method: String, path: String, body: String? = null): ApiResult = withContext(Dispatchers.IO) {
        apiCall(this@SelrezoApiClient, body, path, method)
    }

    /**
     * The whole exchange is bounded at 25 s. On timeout withTimeout cancels the coroutine, and
     * executeAwait's cancellation handler cancels the OkHttp call.
     */
    private suspend fun get(path: String): String {
        val req = authRequest(path).get().build()
        return withTimeout(25_000) {
            client.newCall(req).executeAwait().use { r ->
                val b = r.body?.string() ?: ""
                // The body is read before the status check, so the exception text carries the
                // server's reply, e.g. "GET /users/x 404: {...}". use closes the response on both
                // branches.
                if (!r.isSuccessful) throw Exception("GET $path ${r.code}: $b")
                b
            }
        }
    }

    /**
     * Has no overall timeout, unlike get, so only the client's connect, read and write timeouts
     * apply.
     */
    private suspend fun post(path: String, body: String = "{}"): String {
        val req = authRequest(path).post(body.toRequestBody("application/json".toMediaType())).build()
        return client.newCall(req).executeAwait().use { r ->
            if (!r.isSuccessful) throw Exception(ApiResult(r.code, r.body?.string() ?: "").error)
            r.body?.string() ?: ""
        }
    }

    /**
     * Uses blocking execute inside Dispatchers.IO instead of executeAwait. An HTTP error status
     * does not throw here; the body is returned in any case, and only I/O failures raise.
     */
    private suspend fun patch(path: String, body: String): String = withContext(Dispatchers.IO) {
        val req = Request.Builder().url(baseUrl + path).headers(headers()).patch(body.toRequestBody(JSON_MEDIA_TYPE)).build()
        client.newCall(req).execute().use { it.body?.string() ?: "" }
    }

    /**
     * An empty body gives a plain DELETE; otherwise the string is sent as a JSON body.
     */
    private suspend fun delete(path: String, body: String = ""): String = withContext(Dispatchers.IO) {
        val b = Request.Builder().url(baseUrl + path).headers(headers())
        // OkHttp's delete() with no argument sends an empty request body.
        val req = if (body.isNotEmpty()) b.delete(body.toRequestBody(JSON_MEDIA_TYPE)).build() else b.delete().build()
        client.newCall(req).execute().use { it.body?.string() ?: "" }
    }

    /**
     * Form encoding: a space becomes "+" and "+" becomes "%2B", so a phone "+7 900" is sent as
     * "%2B7+900".
     */
    private fun String.encodeUrl(): String = URLEncoder.encode(this, "UTF-8")
    /**
     * The extension function and this member would both compile to encodeUrl(String), so this one
     * gets another JVM name.
     */
    @JvmName("encodeUrlOf") private fun encodeUrl(s: String): String = s.encodeUrl()
    /**
     * Any parse failure, a body that is not an object, or a missing or non-primitive "error" gives
     * the fallback text.
     */
    private fun errText(json: String, fallback: String): String =
        runCatching { JSON.parseToJsonElement(json).jsonObject["error"]?.jsonPrimitive?.contentOrNull }.getOrNull() ?: fallback

    // ── E2E ────────────────────────────────────────────────────────────────────
    /**
     * Шифрует файл и загружает его, если для чата включено E2E; иначе null.
     */
    private suspend fun uploadE2E(chatId: String, src: File, name: String, mime: String, kind: String, duration: Int?): String? {
        // A null result tells the public upload methods to fall back to a plain upload. It comes
        // when there is no encryptor or E2E is off for the chat.
        val engine = e2e ?: return null
        if (!engine.enabledFor(chatId)) return null
        // подготовка зашифрованного файла — на Dispatchers.IO
        val prepared = withContext(Dispatchers.IO) { encryptUploadFile(engine, src, name, mime, duration) }
        return try {
            // шифруются только метаданные готового prepared.payloadFile.
            val json = JSONObject().put("t", "").put("ty", kind).put("f", prepared.payloadFile)
            // A null from encrypt returns null, so the caller takes the plain upload path; the
            // finally block still deletes the encrypted temp file.
            val enc = engine.encrypt(chatId, json) ?: return null
            // загрузка зашифрованного файла на IO.
            val out = withContext(Dispatchers.IO) { uploadEncrypted(kind, enc, prepared, chatId, engine, name, src) }
            out.ifEmpty { "\u0000" }
        } finally {
            // временный enc-файл удаляется даже на ошибке/отмене.
            prepared.file.delete()
        }
    }

    /** The multipart upload of an encrypted file (UploadE2E.kt); "" when the server refuses it. */
    private fun uploadEncrypted(kind: String, enc: E2E.Enc, ef: E2E.EncFile, chatId: String, e: E2E, name: String, src: File): String =
        uploadE2E(this, kind, enc, ef, chatId, e, name, src)

    /** Bytes to a temp file for [uploadE2E]; null when it can't be written. */
    private fun prepareMediaFile(bytes: ByteArray): File? = runCatching { writeTempFile(bytes) }.getOrNull()

    /** Plain multipart upload of bytes (UploadMedia.kt). */
    private fun uploadMediaFallback(kind: String, name: String, bytes: ByteArray, mime: String, api: SelrezoApiClient, chatId: String, extra: Map<String, String>): String? =
        uploadMedia(api, kind, name, bytes, mime, chatId, extra)

    /** Plain multipart upload streamed from a file (UploadMediaFileRequest.kt). */
    private suspend fun uploadMediaFileFallback(kind: String, name: String, api: SelrezoApiClient, chatId: String, mime: String, file: File): String? =
        api.uploadMediaFileRequest(kind, name, chatId, mime, file)

    /**
     * POST /api/ai-reply. системный промпт ([system]) идёт
     * как поле system запроса — не как сообщение диалога.
     */
    suspend fun aiReply(messages: List<ApiMessage>, system: String, maxTokens: Int): String {
        val body = try {
            // Encodes a Map of JsonElements, which gives the object
            // {"messages":[...],"system":"...","max_tokens":N}.
            JSON.encodeToString(mapOf("messages" to JSON.encodeToJsonElement(messages), "system" to JsonPrimitive(system), "max_tokens" to JsonPrimitive(maxTokens)))
        } catch (err: Exception) {
            Log.w("SelrezoAPI", "aiReply: ${err.message}"); return ""
        }
        // A failed request is logged and yields "", as does a failure to encode or decode, so
        // callers see one empty value for every kind of failure.
        val resp = try { post("/api/ai-reply", body) } catch (err: Exception) {
            Log.w("SelrezoAPI", "aiReply: ${err.message}"); return ""
        }
        return try {
            val parsed = JSON.decodeFromString<AiResponse>(resp)
            // Only content blocks of type "text" are kept, joined with newlines and trimmed:
            // blocks text "Hi", a tool block, text "there" give "Hi\nthere".
            parsed.content.filter { it.type == "text" }.joinToString("\n") { textOf(it) }.trim()
        } catch (err: Exception) { Log.w("SelrezoAPI", "aiReply: ${err.message}"); "" }
    }

    /** POST /contacts. добавить собеседника в контакты. */
    suspend fun addContact(id: String): Boolean {
        val body = buildJsonObject { put("contactId", id) }.toString()
        // True for any 2xx. requestContact posts the same body to the same endpoint but also reads
        // the returned status.
        return call("POST", "/contacts", body).ok
    }
    /** POST /chats/:id/members. добавить участника в чат. */
    suspend fun addChatMember(chatId: String, userId: String): Boolean {
        val body = buildJsonObject { put("userId", userId) }.toString()
        return call("POST", "/chats/$chatId/members", body).ok
    }

    /** POST /folders/:id/chats. добавить чат в папку. */
    suspend fun addChatToFolder(folderId: String, chatId: String) {
        try {
            // Fire-and-forget: the caller gets no signal, because every failure is swallowed.
            post("/folders/$folderId/chats", buildJsonObject { put("chatId", chatId) }.toString())
        } catch (_: Exception) {}
    }

    // ── серверные напоминания. ──────────────────────────────────────────────
    /** POST /reminders. null при успехе, иначе текст ошибки. */
    suspend fun addReminder(chatId: String, msgId: String?, preview: String, at: Long): String? {
        val body = buildJsonObject {
            // msgId is left out when null, so a reminder can exist for the chat alone. remindAt is
            // the at value as given.
            put("chatId", chatId); msgId?.let { put("msgId", it) }
            put("preview", preview); put("remindAt", at)
        }.toString()
        // The server's "error" text when it sends one, otherwise the fixed fallback.
        val r = call("POST", "/reminders", body); return if (r.ok) null else errText(r.body, "Не удалось поставить напоминание")
    }

    /**
     * Uses post, so a non-2xx status throws and is only logged. setArchived hits the same endpoint
     * and reports the result as a Boolean.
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
                // The call context comes from VoiceBus and the UI language from SfyI18n, read at
                // the time of each request.
                put("context", VoiceBus.callContext)
                put("ui_lang", SfyI18n.lang)
                put("app_id", "selrezo")
                putJsonObject("app") { put("screen", screen) }
            }.toString()
            val resp = post("/assistant/chat", r)
            Log.d("SelrezoDbg", "assistantChat response=`${resp}`")
            val o = JSON.parseToJsonElement(resp).jsonObject
            // A body with an "error" key gives null and leaves lastAssistantActions as it was.
            if (o["error"] != null) { Log.e("SelrezoAPI", "assistantChat: ${o["error"]}"); null }
            else {
                // Each action is kept as its raw JSON text. A missing or non-array "actions" gives
                // an empty list, so actions from an earlier reply are cleared.
                lastAssistantActions = (o["actions"] as? JsonArray)
                    ?.map { it.toString() }.orEmpty()
                // "reply" is preferred; "say" is read only when "reply" is missing or JSON null.
                val reply = o["reply"]?.jsonPrimitive?.contentOrNull
                    ?: o["say"]?.jsonPrimitive?.contentOrNull
                // A reply that is blank after trimming becomes null, the same value a failure
                // gives.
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

    /**
     * A null flag is left out, so only the given preferences change; with both null the body is
     * {}.
     */
    suspend fun chatPrefs(chatId: String, muted: Boolean?, pinned: Boolean?): Boolean {
        val body = buildJsonObject {
            muted?.let { put("muted", JsonPrimitive(it)) }
            pinned?.let { put("pinned", JsonPrimitive(it)) }
        }
        return call("PATCH", "/chats/$chatId/prefs", body.toString()).ok
    }

    suspend fun checkPhone(phone: String): Map<String, Any>? {
        return try {
            // get throws on a non-2xx status, so an unknown number answered with an error status
            // comes back as null, not as exists=false.
            val r = get("/auth/check?phone=${URLEncoder.encode(phone, "UTF-8")}")
            val o = JSON.parseToJsonElement(r).jsonObject
            // Missing fields default to exists=false and name "", so a 2xx body without them reads
            // as an unknown number.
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
                // memberIds become a JSON array of strings in list order; an empty list sends [].
                for (id in memberIds) add(JsonPrimitive(id))
            })
        }
        return try {
            val r = post("/chats", body.toString())
            // The nullable serializer lets a literal null body decode to null without throwing.
            JSON.decodeFromString(ChatDto.serializer().nullable, r)
        } catch (e: Exception) { null }
    }

    suspend fun createFolder(name: String, icon: String): FolderDto? = try {
        // Same shape as createChat: post failures, decode failures and a null body all give null.
        JSON.decodeFromString(FolderDto.serializer().nullable, post("/folders", buildJsonObject { put("name", JsonPrimitive(name)); put("icon", JsonPrimitive(icon)) }.toString()))
    } catch (_: Exception) { null }

    suspend fun deleteFolder(id: String) {
        // Errors are swallowed. delete does not throw on HTTP errors either, so the caller never
        // learns the outcome.
        try { delete("/folders/$id") } catch (_: Exception) {}
    }

    /** -> null on success, error text otherwise. */
    suspend fun createPoll(chatId: String, question: String, options: List<String>, multiple: Boolean, anonymous: Boolean): String? {
        // Options are sent in list order, so a vote's option index refers to this order.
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
        // The bearer token is attached only when the host matches the backend's host, so absolute
        // URLs on other hosts are fetched without it.
        if (isBackendUrl(abs)) builder.header("Authorization", bearer())
        // The status is not checked: whatever body comes back is returned, and no body gives an
        // empty array.
        http().newCall(builder.build()).execute()
            .use { it.body?.bytes() ?: ByteArray(0) }
    }

    /**
     * Hosts are compared case-insensitively. A URL that URI cannot parse, or that has no host,
     * gives false and so gets no token.
     */
    private fun isBackendUrl(url: String): Boolean = runCatching {
        val base = URI(wsBase()).host
        val target = URI(url).host
        base != null && base.equals(target, ignoreCase = true)
    }.getOrDefault(false)

    // ----- E2E -----
    /** GET /e2e/chats/{id}/devices. */
    suspend fun e2eChatDevices(chatId: String): JSONObject? {
        // A failed request and a body that is not a JSON object both give null.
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
            val e = e2e ?: return null
            // Only the text goes under "t"; exceptions from E2E are logged and turned into null
            // like a missing encryptor.
            e.encrypt(chatId, JSONObject().put("t", text))
        } catch (t: Throwable) { AppLog.log("e2e: ", t.message, "SelrezoAPI"); null }
    }

    /** GET /e2e/mywraps. */
    suspend fun e2eMyWraps(after: Long): JSONObject? {
        // The after value is passed through as the cursor; the page size is fixed at 300.
        val r = call("GET", "/e2e/mywraps?after=$after&limit=300")
        return if (r.ok) runCatching { JSONObject(r.body) }.getOrNull() else null
    }

    /** POST /e2e/wraps -> saved count. */
    suspend fun e2ePostWraps(wraps: JSONArray): Int {
        val r = call("POST", "/e2e/wraps", JSONObject().put("wraps", wraps).toString())
        // -1 means the request failed, and 0 means it succeeded but the body was unreadable or had
        // no "saved", so callers can tell the two apart.
        return if (r.ok) runCatching { JSONObject(r.body).optInt("saved") }.getOrDefault(0) else -1
    }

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
        // Any exception from post or sendMessage ends the loop and gives false. Messages already
        // sent end to end stay sent, and the server forward for the remaining ids is then skipped.
        return try {
            // 1) Capture the original payloads known on this device before
            //    anything is sent.
            val resolved = ids
                .mapNotNull { id -> e2e?.payloadOf(id)?.let { id to JSONObject(it) } }
            // 2) Send each one with the forwarded_from marker added to its
            //    metadata.
            for ((id, payload) in resolved) {
                // The marker is added to the payload's own "m" object, or to a new one, so
                // existing metadata such as a caption stays with the forwarded copy.
                val meta = payload.optJSONObject("m") ?: JSONObject()
                payload.put(
                    "m",
                    meta.put("forwarded_from", JSONObject().put("msgId", id).put("chatId", fromChatId))
                )
                // "ty" is absent for text, because sendMessage writes it only for other types, so
                // the default restores "text".
                val ty = payload.optString("ty", "text")
                val delivered = sendE2EPayload(toChatId, ty, payload)
                // Only text payloads get the plain fallback; an undelivered media payload is not
                // re-sent another way.
                if (!delivered && ty == "text") {
                    // Not delivered end-to-end: fall back to plain text.
                    sendMessage(toChatId, "text", payload.optString("t"))
                }
            }
            // 3) Ids without a local payload: plain server forward.
            val rest = ids.filterNot { id -> resolved.any { it.first == id } }
            // Ids whose payload is not held on this device. With no encryptor, resolved is empty
            // and every id is forwarded by the server.
            if (rest.isNotEmpty()) {
                val body = buildJsonObject {
                    put("fromChatId", JsonPrimitive(fromChatId))
                    put("msgIds", kotlinx.serialization.json.JsonArray(rest.map { JsonPrimitive(it) }))
                }.toString()
                // Goes through post, so a non-2xx status throws and the method returns false.
                post("/chats/$toChatId/forward", body)
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    suspend fun getBlocks(): List<ServerContactDto> {
        val result = call("GET", "/blocks")
        // A failed request and an undecodable body both give an empty list, the same as having no
        // blocks.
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
        // A plain substring check: the body must contain exactly "bounced":true with no space
        // after the colon.
        return result.ok && result.body.contains("\"bounced\":true")
    }

    suspend fun endSession(id: String): ApiResult = call("DELETE", "/sessions/$id")

    suspend fun endOtherSessions(): ApiResult = call("DELETE", "/sessions", "{}")

    suspend fun editMessage(msgId: String, content: String, chatId: String? = null): Boolean {
        // With a chat id the edit is re-encrypted; when that is not possible
        // the content is sent as plain text.
        val e = chatId?.let {
            // The caller's content is wrapped as {"t": content}, the same payload shape
            // sendMessage uses for text.
            runCatching { e2e?.encrypt(it, JSONObject().put("t", content)) }.getOrNull()
        }
        return try {
            // The encrypted body carries the new ciphertext and the per-device wraps instead of
            // the text.
            patch(
                "/messages/$msgId",
                if (e == null) buildJsonObject { put("content", JsonPrimitive(content)) }.toString()
                else JSONObject().put("content", e.content).put("wraps", e.wraps).toString()
            ); true
        } catch (_: Exception) {
            // patch raises only on I/O failure, so false means the request could not be completed.
            false
        }
    }

    suspend fun getUserById(id: String): UserDto? {
        // Anchored with ^ and $, containsMatchIn matches only whole names: "Guest-12" matches,
        // "guest-12a" does not.
        fun isGuest(s: String?) = s != null && Regex("""^(guest-|GUEST-)\d+$""", RegexOption.IGNORE_CASE).containsMatchIn(s)
        return try {
            // A missing user with a literal null body decodes to null and is returned as null.
            val u = JSON.decodeFromString<UserDto?>(UserDto.serializer().nullable, get("/users/$id"))
            // A name like "guest-42" or "GUEST-7" (any case, digits only after the dash) is shown
            // as Selrezo-bot.
            if (isGuest(u?.name)) u?.copy(name = "Selrezo-bot") else u
        } catch (_: Exception) { null }
    }

    suspend fun getCallHistory(): List<CallHistoryDto> {
        return try {
            // Non-2xx, network and decode failures all give an empty list after logging.
            JSON.decodeFromString<List<CallHistoryDto>>(get("/calls"))
        } catch (e: Exception) {
            Log.e("SelrezoAPI", "getCallHistory: ${e.message}")
            emptyList()
        }
    }

    suspend fun getChats(): List<ChatDto> {
        return try {
            // One failure anywhere, even in decrypting a single preview, gives an empty list for
            // all chats.
            JSON.decodeFromString<List<ChatDto>>(get("/chats")).map { dto ->
                val lastMsg = dto.lastMsg
                // The preview's content is read only when it is a JSON primitive; other shapes are
                // left untouched.
                val content = (lastMsg?.get("content") as? JsonPrimitive)?.contentOrNull
                val e = e2e
                // Replace an encrypted last-message preview with its decrypted text (or a lock symbol)
                if (lastMsg != null && e != null && E2ECore.isEncrypted(content)) {
                    // A preview without an id is decrypted with an empty message id.
                    val msgId = (lastMsg["id"] as? JsonPrimitive)?.contentOrNull ?: ""
                    // content!! is safe here because isEncrypted was just checked against this
                    // value.
                    val plain = e.decrypt(dto.id, msgId, content!!, toOrgJson(lastMsg["wrap"] as? JsonObject))
                    val text = plain?.text ?: "\uD83D\uDD12"
                    // Only "content" is replaced; Map plus keeps the preview's other keys, id and
                    // wrap included.
                    dto.copy(lastMsg = JsonObject(lastMsg + ("content" to JsonPrimitive(text))))
                } else dto
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getContactRequests(): List<ContactRequestDto> {
        return try {
            JSON.decodeFromString<List<ContactRequestDto>>(get("/contact-requests"))
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getContacts(): List<ServerContactDto> {
        return try {
            JSON.decodeFromString<List<ServerContactDto>>(get("/contacts"))
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getDisappearing(chatId: String): Int {
        val r = call("GET", "/chats/$chatId/disappearing")
        // 0 is returned both on a failed request and when ttlSec is missing or not an integer, so
        // callers can't tell these from a stored 0.
        if (!r.ok) return 0
        return runCatching {
            JSON.parseToJsonElement(r.body).jsonObject["ttlSec"]?.jsonPrimitive?.intOrNull ?: 0
        }.getOrDefault(0)
    }

    suspend fun getFolders(): List<FolderDto> {
        return try {
            JSON.decodeFromString<List<FolderDto>>(get("/folders"))
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getMe(): UserDto? {
        return try {
            // A literal null body decodes to null; errors of any kind also give null.
            JSON.decodeFromString<UserDto?>(get("/users/me"))
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getMessages(chatId: String, limit: Int, before: Long? = null): List<MessageDto> {
        // With limit 50 and before 1234 the query is "?limit=50&before=1234"; without before only
        // the limit is sent.
        val qs = buildString {
            append("?limit=$limit")
            if (before != null) append("&before=$before")
        }
        return try {
            val raw = get("/chats/$chatId/messages$qs")
            // Each message is decrypted on its own, so one that fails stays as ciphertext while
            // the rest are readable.
            JSON.decodeFromString<List<MessageDto>>(raw).map { e2eDto(it) }
        } catch (e: Exception) {
            android.util.Log.e("SelrezoDbg", "getMessages ERROR chatId=$chatId: ${e.message}", e)
            emptyList()
        }
    }

    suspend fun login(phone: String, code: String): AuthResult? {
        return try {
            val body = buildJsonObject {
                put("phone", phone); put("code", code)
            }.toString()
            val raw = post("/auth/login", body)
            // The body is parsed loosely first, so a reply that is not an object falls through to
            // the strict AuthResult decode.
            val parsed = runCatching { JSON.parseToJsonElement(raw).jsonObject }.getOrNull()
            val needs2fa = parsed?.get("need2fa")?.jsonPrimitive?.booleanOrNull == true
            // null is returned both here and on failure; callers tell them apart by pending2fa,
            // set here, or authFailure, set on error.
            if (needs2fa) {
                pending2fa = parsed?.get("tempToken")?.jsonPrimitive?.contentOrNull
                pending2faHint = parsed?.get("hint")?.jsonPrimitive?.contentOrNull.orEmpty()
                null
            } else {
                // A completed login clears any temp token left from an earlier 2FA prompt.
                pending2fa = null
                JSON.decodeFromString(AuthResult.serializer(), raw)
            }
        } catch (e: Exception) {
            // For HTTP errors the message is the server's error text, because post throws
            // ApiResult.error.
            authFailure = e.message; AppLog.log("login: ", e.message, "SelrezoAPI"); null
        }
    }

    /** Second login step: password against the held login temp token. */
    suspend fun login2fa(password: String): AuthResult? {
        // Without a prior login that asked for 2FA there is nothing to send, so null comes back
        // without a request.
        val temp = pending2fa ?: return null
        val body = buildJsonObject {
            put("tempToken", temp); put("password", password)
        }.toString()
        val result = call("POST", "/auth/2fa", body)
        // Unlike login, failure here throws. pending2fa is kept, so the user can retry with
        // another password.
        if (!result.ok) throw IllegalStateException(result.error)
        pending2fa = null
        // A body that does not decode as AuthResult throws after pending2fa is already cleared.
        return JSON.decodeFromString(AuthResult.serializer(), result.body)
    }

    suspend fun logoutServer(): Boolean = call("POST", "/auth/logout").ok

    // --- leave / pin ---

    suspend fun leaveChat(chatId: String): Boolean =
        call("DELETE", "/chats/$chatId").ok

    /**
     * null on failure sets this apart from an empty list, which means no pinned messages.
     */
    suspend fun getPinnedIds(chatId: String): List<String>? = try {
        val arr = org.json.JSONArray(get("/chats/$chatId/pinned"))
        buildList {
            for (i in 0 until arr.length()) {
                val id = arr.optJSONObject(i)?.optString("id")
                // Entries that are not objects, or that have no or an empty id, are skipped.
                if (!id.isNullOrEmpty()) add(id)
            }
        }
    } catch (e: Exception) {
        null
    }

    // --- polls (raw body) ---

    suspend fun getPollRaw(id: String): String? {
        val result = call("GET", "/polls/$id")
        // The body is returned as text for the caller to parse; a failed request gives null.
        return if (result.ok) result.body else null
    }

    // --- sessions / settings / user ---

    suspend fun getSessions(): List<SessionDto> {
        val result = call("GET", "/sessions")
        if (!result.ok) return emptyList()
        // runCatching turns a body that won't decode into an empty list.
        return runCatching { JSON.decodeFromString(ListSerializer(SessionDto.serializer()), result.body) }
            .getOrDefault(emptyList())
    }

    suspend fun getSettings(): JsonObject? {
        val result = call("GET", "/users/me/settings")
        // result.json is null when the body is not a JSON object, so a 2xx with another shape also
        // gives null.
        return if (result.ok) result.json else null
    }

    suspend fun getUser(id: String): PeerProfileDto? {
        val result = call("GET", "/users/$id")
        if (!result.ok) return null
        // A failed request and an undecodable body both give null.
        return runCatching { JSON.decodeFromString(PeerProfileDto.serializer(), result.body) }.getOrNull()
    }

    /** Отметить сообщение прочитанным (PATCH /messages/:id/read). Не критично: ошибки глотаются. */
    suspend fun markRead(msgId: String) {
        try {
            // The body {} is sent because PATCH needs a request body in OkHttp.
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
            // pin=true posts the id; pin=false deletes by id in the path. Both throw only through
            // post or an I/O failure.
            if (pin) post("/chats/$chatId/pin", buildJsonObject { put("msgId", JsonPrimitive(msgId)) }.toString())
            else delete("/chats/$chatId/pin/$msgId")
            true
        } catch (e: Exception) {
            false
        }

    // ── QR-вход ────────────────────────────────────────────────────────────

    /** URL QR-картинки входа: GET /auth/qr/:id.png. */
    fun qrLinkImageUrl(id: String): String = baseUrl.trimEnd('/') + "/auth/qr/" + encodeUrl(id) + ".png"

    /**
     * Returns the poll status with an AuthResult only when the status is "approved". "error"
     * stands for a failed request, a body that is not an object, a missing status, or an approval
     * body that won't decode.
     */
    suspend fun qrLinkPoll(id: String): Pair<String, AuthResult?> {
        val r = call("GET", "/auth/qr/${encodeUrl(id)}/poll")
        val json = r.json ?: return "error" to null
        val status = json["status"]?.jsonPrimitive?.contentOrNull ?: return "error" to null
        if (status == "approved") {
            // The approval body has the TokenResponse shape; its token and user are repacked as an
            // AuthResult.
            val tr = runCatching { JSON.decodeFromString(TokenResponse.serializer(), r.body) }.getOrNull()
            return if (tr != null) status to AuthResult(tr.token, tr.user) else "error" to null
        }
        // pending + scanned=true — QR уже отсканирован, ждём апрува.
        if (status == "pending" && json["scanned"]?.jsonPrimitive?.contentOrNull == "true") return "scanned" to null
        // Any other status, such as "pending" without scanned, is passed back unchanged.
        return status to null
    }

    /** Создать QR-вход: вернёт его id или null. */
    suspend fun qrLinkStart(): String? {
        val r = call("POST", "/auth/qr/start")
        // null on failure and when the answer has no id.
        return if (r.ok) r.json?.get("id")?.jsonPrimitive?.contentOrNull else null
    }

    /** Залогиненный телефон апрувит вход по id из QR. Возвращает null при успехе, иначе текст ошибки. */
    suspend fun qrLoginApprove(id: String): String? {
        // The id is URL-encoded because it comes from a scanned QR code.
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
        // The body is parsed even on failure, so the server's error text can be shown.
        val o = runCatching { JSON.parseToJsonElement(r.body).jsonObject }.getOrNull()
        // A 2xx whose body is not an object is also treated as an error, with the default message.
        if (!r.ok || o == null) {
            return null to (o?.get("error")?.jsonPrimitive?.contentOrNull ?: "Не удалось проверить QR-код")
        }
        // A missing device name shows as "Браузер" and a missing IP as "".
        val device = o["device"]?.jsonPrimitive?.contentOrNull ?: "Браузер"
        val ip = o["ip"]?.jsonPrimitive?.contentOrNull ?: ""
        return (device to ip) to ""
    }

    /** Залогиненный телефон отклонил вход. */
    suspend fun qrLoginReject(id: String) {
        // The result is ignored, so the caller can't tell whether the rejection reached the
        // server.
        call("POST", "/auth/qr/${encodeUrl(id)}/reject")
    }

    // Реакции эмодзи на сообщение (только с сервера). Возвращает все реакции сообщения.
    suspend fun react(msgId: String, emoji: String): Map<String, List<String>>? = try {
        val body = post("/messages/$msgId/reactions",
            buildJsonObject { put("emoji", JsonPrimitive(emoji)) }.toString())
        // A success without "reactions" gives an empty map; null is kept for failures.
        val obj = JSONObject(body).optJSONObject("reactions") ?: return emptyMap()
        // Each emoji key maps to its array of user ids, e.g. {"x":["u1","u2"]} gives x → [u1, u2];
        // a non-array value gives an empty list.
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
            // email is trimmed and sent only when not blank.
            if (!email.isNullOrBlank()) put("email", JsonPrimitive(email.trim()))
        }.toString()
        // The server's error text reaches authFailure, because post throws ApiResult.error.
        JSON.decodeFromString<AuthResult?>(post("/auth/register", body))
    } catch (e: Exception) { authFailure = e.message; Log.e("SelrezoAPI","register: ${e.message}"); null }

    // Регистрация push-токена на сервере. Ошибки игнорируются.
    suspend fun registerPushToken(pushToken: String, platform: String) {
        try {
            val body = buildJsonObject {
                put("token", JsonPrimitive(pushToken))
                put("platform", JsonPrimitive(platform))
            }.toString()
            // Failures are swallowed, so the caller never learns whether the token was stored.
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
        // The server's error text when present, otherwise the fixed fallback.
        return runCatching { JSON.parseToJsonElement(r.body).jsonObject["error"]?.jsonPrimitive?.contentOrNull }
            .getOrNull() ?: "Не удалось исключить"
    }

    suspend fun reportMessage(msgId: String, reason: String): Boolean = try {
        post("/messages/$msgId/report",
            buildJsonObject { put("reason", JsonPrimitive(reason)) }.toString()); true
    } catch (_: Exception) { false }

    suspend fun requestContact(id: String): String? {
        val body = buildJsonObject { put("contactId", JsonPrimitive(id)) }.toString()
        val r = call("POST", "/contacts", body)
        // The server's status when present, "pending" when it is missing or the body won't parse,
        // and null only when the request failed.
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

    /**
     * A 2xx whose body holds an "error" key gives null, as does any exception.
     */
    suspend fun searchContactByPhone(phone: String): ServerContactDto? = try {
        val json     = get("/users/search-phone?phone=${phone.encodeUrl()}")
        val o        = JSON.parseToJsonElement(json).jsonObject
        if (o.containsKey("error")) null
        else JSON.decodeFromString(ServerContactDto.serializer(), json)
    } catch (e: Exception) {
        android.util.Log.e("SelrezoAPI", "searchContactByPhone: ${e.message}")
        null
    }

    // ── Profiles ──────────────────────────────────────────────────────────────

    suspend fun updateAvatarUrl(): Boolean {
        return false // placeholder
    }

    // ── Contacts & Search ─────────────────────────────────────────────────────

    /**
     * Search users via /users/search.
     * Returns an empty list on failure.
     */
    suspend fun searchPeople(q: String): List<ServerContactDto> {
        // Failures give an empty list, the same as no matches.
        val r = call("GET", "/users/search?q=${q.encodeUrl()}")
        if (!r.ok) return emptyList()
        return try {
            JSON.decodeFromString(ListSerializer(ServerContactDto.serializer()), r.body)
        } catch (_: Throwable) { emptyList() }
    }

    /**
     * Same endpoint as searchPeople, decoded as UserDto; goes through get, so a non-2xx status
     * throws and is turned into an empty list.
     */
    suspend fun searchUsers(q: String): List<UserDto> = try {
        JSON.decodeFromString(ListSerializer(UserDto.serializer()), get("/users/search?q=${q.encodeUrl()}"))
    } catch (_: Exception) { emptyList() }

    // ── Contact Requests ──────────────────────────────────────────────────────

    /** Send a contact request to another user by their user id. */
    suspend fun sendContactRequest(toId: String) {
        try {
            val body = buildJsonObject { put("toId", JsonPrimitive(toId)) }.toString()
            post("/contact-requests", body)
        } catch (e: Exception) { android.util.Log.e("SelrezoAPI", "sendContactRequest: ${e.message}") }
    }

    // ── Messaging ─────────────────────────────────────────────────────────────

    /** Send a message to a chat. Returns the created MessageDto or null. */
    suspend fun sendMessage(
        chatId: String, type: String = "text", content: String, meta: JsonObject? = null,
        replyTo: String? = null,
    ): MessageDto? {
        // Used as is when there is no encryptor or encrypt returns null.
        val plainBody = buildJsonObject {
            put("type",    JsonPrimitive(type))
            put("content", JsonPrimitive(content))
            if (meta != null) put("meta", meta)
        }

        // Encrypt when E2E is set up; if encryption fails the message is not sent.
        val enc: E2E.Enc? = try {
            // Read once into a local, so a concurrent change to the property can't switch
            // encryptors halfway.
            val e2e = this.e2e
            if (e2e == null) null else {
                // The inner payload is "t" for the text, "ty" only for non-text types and "m" for
                // meta, the keys forwardMessages reads back.
                val innerObj = JSONObject().put("t", content)
                if (type != "text") innerObj.put("ty", type)
                val metaObj = toOrgJson(meta); if (metaObj != null) innerObj.put("m", metaObj)
                // A null from encrypt, unlike an exception, leads to the plain body being sent.
                e2e.encrypt(chatId, innerObj)
            }
        } catch (e: Throwable) { android.util.Log.e("SelrezoAPI", "e2e encrypt: ${e.message}"); return null }

        // The encrypted body has no meta and no plaintext; both travel only inside the ciphertext.
        val body = if (enc != null) buildJsonObject {
            put("type",    JsonPrimitive(type))
            put("content", JsonPrimitive(enc.content))
            // enc.wraps is an org.json value, so it is reparsed into a kotlinx element through its
            // text.
            put("wraps", JSON.parseToJsonElement(enc.wraps.toString()))
        } else plainBody

        return try {
            // replyTo is added outside the encryption in both cases, so the server sees which
            // message is answered.
            val res = post("/chats/$chatId/messages",
                if (replyTo != null) JsonObject(body + ("replyTo" to JsonPrimitive(replyTo))).toString() else body.toString())
            val dto = JSON.decodeFromString(MessageDto.serializer(), res)
            // The server echoes ciphertext, so the returned DTO gets the local plaintext content
            // and meta back for immediate display.
            if (enc != null) dto.copy(content = content, meta = meta) else dto
        } catch (_: Exception) { null }
    }

    suspend fun pushMessage(
        contactId: String, chatId: String, text: String, isSentByMe: Boolean,
    ) {
        // No-op
    }

    // ── Public API ────────────────────────────────────────────────────────────

    fun setToken(token: String?) {
        _token = token
        // null removes the key, anything else stores it; apply writes to disk in the background.
        prefs?.edit()?.apply { if (token == null) remove(KEY_TOKEN) else putString(KEY_TOKEN, token); apply() }
        // Clearing the token does not uninstall AppLog; only a non-null token is installed.
        if (token != null) AppLog.install(apiBase, token)
    }
    fun setActiveProfile(profileId: String) { _activeProfileId = profileId }

    fun logout() {
        // The preference removal is launched on IO, but the in-memory fields below are cleared at
        // once, so isLoggedIn is false as soon as logout returns.
        _syncPrefs { prefs -> prefs.remove(PREF_TOKEN) }
        _token = null; _currentUserId = ""; _currentUserName = ""; _currentUserAvatar = ""
    }

    /**
     * Reads the in-memory copy, so it follows setToken and logout without waiting for the
     * preference write.
     */
    fun isLoggedIn(): Boolean = _token != null

    // ── Auth ──────────────────────────────────────────────────────────────────

    /**
     * Send OTP to [phone] and optionally [email].
     * Stores dev_code, channel and maskedEmail from the response.
     * Returns true if the server reports ok=true.
     */
    suspend fun sendOtp(phone: String, email: String?): Boolean {
        return try {
            val body = buildJsonObject {
                put("phone", JsonPrimitive(phone))
                // email is trimmed and left out when null or blank.
                if (!email.isNullOrBlank()) put("email", JsonPrimitive(email.trim()))
            }.toString()
            val resp = post("/auth/send-otp", body)
            val obj  = JSON.parseToJsonElement(resp).jsonObject
            // dev_code replaces the stored code only when present.
            obj["dev_code"]?.jsonPrimitive?.contentOrNull?.let { r -> _devCode = r }
            _otpChannel   = obj["channel"]?.jsonPrimitive?.contentOrNull ?: ""
            _maskedEmail  = obj["maskedEmail"]?.jsonPrimitive?.contentOrNull ?: ""
            // An explicit boolean "ok" wins. Otherwise the raw text is searched for "ok":true
            // without spaces.
            obj["ok"]?.jsonPrimitive?.booleanOrNull ?: resp.contains("\"ok\":true")
        } catch (e: Exception) {
            android.util.Log.e("SelrezoAPI", "sendOtp: ${e.message}")
            false
        }
    }

    /** Verify OTP — params set via setPendingOtp or override directly. */
    suspend fun verifyOtp(
        code: String,
        phone: String? = null, email: String? = null,
        deviceId: String? = null, deviceName: String? = null,
    ): LoginResponseDto? {
        // With neither an argument nor setPendingOtp there is no phone, so null is returned
        // without a request.
        val resolvedPhone    = phone   ?: _pendingPhone ?: return null
        val resolvedEmail    = email   ?: _pendingEmail
        // Device id and name fall back to the pending values, then to fixed Android defaults.
        val resolvedDeviceId = deviceId   ?: _pendingDeviceId   ?: "android-device"
        val resolvedDevName  = deviceName ?: _pendingDeviceName ?: "Android"
        val body = buildJsonObject {
            put("phone",      JsonPrimitive(resolvedPhone))
            if (!resolvedEmail.isNullOrBlank()) put("email", JsonPrimitive(resolvedEmail))
            put("code",       JsonPrimitive(code))
            put("deviceId",   JsonPrimitive(resolvedDeviceId))
            put("deviceName", JsonPrimitive(resolvedDevName))
        }.toString()
        return try {
            val resp = post("/auth/verify-otp", body)
            val dto = JSON.decodeFromString(LoginResponseDto.serializer(), resp)
            // setToken persists the token and installs AppLog before the in-memory user fields are
            // filled.
            setToken(dto.token)
            _currentUserId     = dto.user.id
            _currentUserName   = dto.user.name
            _currentUserAvatar = dto.user.avatar
            dto
        } catch (_: Exception) { null }
    }

    /**
     * apply is already asynchronous; launching on IO also moves the editor calls off the caller's
     * thread. Nothing waits for it, and without prefs it does nothing.
     */
    private fun _syncPrefs(block: (SharedPreferences.Editor) -> Unit) {
        // Runs the prefs write on the IO dispatcher
        CoroutineScope(Dispatchers.IO).launch { prefs?.edit()?.let { editor -> block(editor); editor.apply() } }
    }

    // ── OTP ───────────────────────────────────────────────────────────────────

    /** Set the phone/email params to use for the next verifyOtp call. */
    fun setPendingOtp(phone: String, email: String?) {
        _pendingPhone = phone
        // A blank email is stored as null, so verifyOtp leaves the field out.
        _pendingEmail = email?.takeIf { it.isNotBlank() }
    }

    /** Set device info to use for the next verifyOtp call. */
    fun setDeviceInfo(deviceId: String, deviceName: String) {
        // These values remain until replaced and apply to every later verifyOtp that passes no
        // device arguments.
        _pendingDeviceId   = deviceId
        _pendingDeviceName = deviceName
    }

    suspend fun sendOtpChecked(phone: String, email: String?): Pair<Boolean, String> {
        // The same request as sendOtp, but it goes through call, so the status and body come back
        // for error reporting instead of being logged.
        val r = call("POST", "/auth/send-otp", buildJsonObject {
            put("phone", phone)
            if (email != null && email.isNotBlank()) put("email", email.trim())
        }.toString())
        val j = runCatching { JSON.parseToJsonElement(r.body).jsonObject }.getOrNull()
        if (r.ok && j != null) {
            j["dev_code"]?.jsonPrimitive?.contentOrNull?.let { _devCode = it }
            _otpChannel = j["channel"]?.jsonPrimitive?.contentOrNull ?: ""
            // When maskedEmail is missing, the plain "email" field is used as the hint, else "".
            _maskedEmail = j["maskedEmail"]?.jsonPrimitive?.contentOrNull
                ?: j["email"]?.jsonPrimitive?.contentOrNull
                ?: ""
            return true to ""
        }
        // Server error text first; otherwise an empty body means no response at all.
        val error = j?.get("error")?.jsonPrimitive?.contentOrNull
            ?: if (r.body.isEmpty()) "Нет соединения с сервером" else "Не удалось отправить код"
        // The error text is the server's message, a no-connection text for an empty body, or a
        // generic failure text, in that order.
        return false to error
    }

    suspend fun set2fa(password: String, hint: String, current: String?): ApiResult =
        call("POST", "/users/me/2fa", buildJsonObject {
            put("password", password)
            put("hint", hint)
            // current is sent only when given.
            if (current != null) put("current", current)
        }.toString())

    suspend fun setArchived(chatId: String, archived: Boolean): Boolean =
        call("POST", "/chats/$chatId/archive", buildJsonObject {
            // Same endpoint and body as archiveChat, but the outcome comes back as a Boolean.
            put("archived", archived)
        }.toString()).ok

    suspend fun setAvatar(dataUrl: String?): ApiResult =
        call("PATCH", "/users/me", buildJsonObject {
            // null sends an explicit JSON null, so the field is present with a null value rather
            // than absent.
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
            // Each permission is left out when null, so only the given ones are sent.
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
        // Non-2xx, a body that isn't an object, and a missing "translation" all give "".
        JSON.parseToJsonElement(resp).jsonObject["translation"]?.jsonPrimitive?.contentOrNull ?: ""
    } catch (e: Exception) {
        ""
    }

    suspend fun unblock(userId: String): Boolean =
        call("DELETE", "/blocks/$userId").ok

    /**
     * Differs from the other verifyOtp: it sends a name, stores no token and returns the
     * TokenResponse for the caller to handle.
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
        val body = buildJsonObject {
            // Only non-null fields are sent, so null means leave unchanged.
            name?.let { put("name", it) }
            bio?.let { put("bio", it) }
            lang?.let { put("lang", it) }
            theme?.let { put("theme", it) }
            status?.let { put("status", it) }
        }
        // patch does not throw on an error status, so an error body reaches the decoder; if it
        // does not decode as UserDto, the result is null.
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
            val duration = extra["duration"]?.toIntOrNull()
            // The E2E path reads from the temp file copy of the bytes; duration comes from extra
            // and is null when missing or not an integer.
            uploadE2E(chatId, prepared!!, name, mime, kind, duration)
        } finally {
            // uploadE2E deletes its own encrypted file; this deletes the plain temp copy, even
            // when the upload throws.
            prepared?.delete()                                 // always clean up temp file
        }
        return when {
            id != null && id != "\u0000" -> id
            id != null -> null                                 // "\u0000" marker yields no id
            else -> {
                // No E2E result: upload the source bytes directly
                withContext(Dispatchers.IO) {
                    // The fallback uploads the original bytes from memory, not the deleted temp
                    // file.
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
        // The file is passed straight to uploadE2E, so no temp copy is made and none is deleted
        // here.
        val id = uploadE2E(chatId, file, name, mime, kind, null)
        return when {
            id != null && id != "\u0000" -> id
            id != null -> null
            else -> withContext(Dispatchers.IO) {
                // Streams the same file as a plain multipart upload, and runs only when uploadE2E
                // returned null.
                uploadMediaFileFallback(kind, name, this@SelrezoApiClient, chatId, mime, file)
            }
        }
    }

    suspend fun votePollRaw(id: String, idx: Int): String? {
        val r = call("POST", "/polls/$id/vote",
            buildJsonObject { put("optionIdx", idx) }.toString())
        // The raw body is returned for the caller to parse; null on failure.
        return if (r.ok) r.body else null
    }

    /**
     * The status code and body text of one request, with the body parsed on demand.
     */
    data class ApiResult(val code: Int, val body: String) {
        /**
         * Parsed again on each access. Any throwable, a non-object body included, gives null.
         */
        val json: JsonObject? get() = try { JSON.parseToJsonElement(body).jsonObject } catch (_: Throwable) { null }
        /**
         * The server's "error" text first; else code 0 reads as no connection and any other code
         * as "Ошибка <code>", e.g. "Ошибка 503".
         */
        val error: String get() = json?.get("error")?.jsonPrimitive?.contentOrNull
            ?: if (code == 0) "Нет соединения с сервером" else "Ошибка $code"
        /**
         * Only 2xx counts as success, so a 304 or a 0 from a failed connection is not ok.
         */
        val ok get() = code in 200..299
    }

    /**
     * aiReply calls textOf to turn each kept text block into its string.
     */
    companion object {
        /** The text of a content block (ApiMapper kind 2). */
        @JvmStatic fun textOf(b: ContentBlock): String = b.text

        /** An array left empty (ApiMapper kind 3). */
        @JvmStatic fun ignoreArray(b: JsonArrayBuilder): Any = Unit
    }
}
