package com.selrezo.app.e2e

import android.content.Context
import com.selrezo.app.data.api.SelrezoApiClient
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * End-to-end encryption of this device's messages (primitives in [E2ECore]).
 *
 * What the server keeps and hands on:
 * - POST /e2e/keys `{enc, sig}`: this device's public keys.
 * - GET /e2e/chats/{id}/devices → `{devices:[{userId, deviceId, enc, sig}]}`: the registered devices of all the
 *   chat's members, this one included. A chat is end-to-end once another member has a device there.
 * - A message goes out as `{type, content: <ciphertext>, wraps: [{deviceId, userId, wrap}]}` (media: the same
 *   as the multipart fields `caption` and `wraps`). The server stores only that, and gives each device its own
 *   entry of the wraps back as the message's `wrap` object.
 *
 * Inner payload (the plaintext): `t` text, `ty` type (not for "text"), `m` meta, `f` file key
 * `{k, n, mime, size, d}`, `rt` quoted reply text.
 */
class E2E(val identity: E2ECore.Identity, private val api: SelrezoApiClient? = null) {

    /** For a service: the signed-in user's identity on this device. */
    constructor(context: Context, api: SelrezoApiClient) : this(E2ECore.deviceIdentity(context, api), api)

    class Enc(val content: String, val wraps: JSONArray)
    class Plain(val text: String, val meta: JSONObject?, val replyToText: String?)
    class EncFile(val file: File, val payloadFile: JSONObject)

    /** Decrypted payloads by message id, for forwarding. */
    private val payloads = ConcurrentHashMap<String, String>()

    /** Registers this device's public keys with the server. */
    suspend fun register(): Boolean = api?.e2eRegister(identity.encPublic, identity.sigPublic) in 200..299

    /** The devices to encrypt for, none when the chat is not end-to-end; throws when the server can't be asked. */
    private suspend fun devices(chatId: String): JSONArray {
        val r = api?.e2eChatDevices(chatId) ?: throw IllegalStateException("e2e devices of $chatId unavailable")
        val devs = r.optJSONArray("devices") ?: JSONArray()
        return if ((0 until devs.length()).any { devs.getJSONObject(it).optString("userId") != identity.userId }) devs else JSONArray()
    }

    suspend fun enabledFor(chatId: String): Boolean = runCatching { devices(chatId).length() > 0 }.getOrDefault(false)

    /** [payload] encrypted under a fresh key sealed to each device of the chat; null when the chat is not end-to-end. */
    suspend fun encrypt(chatId: String, payload: JSONObject): Enc? {
        val devs = devices(chatId)
        if (devs.length() == 0) return null
        val key = E2ECore.randomKey()
        val wraps = JSONArray()
        for (i in 0 until devs.length()) {
            val d = devs.getJSONObject(i)
            wraps.put(JSONObject().put("deviceId", d.optString("deviceId")).put("userId", d.optString("userId"))
                .put("wrap", E2ECore.wrapFor(d.getString("enc"), key)))
        }
        val sealed = E2ECore.seal(key, payload.toString().toByteArray(), chatId.toByteArray())
        return Enc(E2ECore.PREFIX + E2ECore.b64(sealed), wraps)
    }

    /**
     * The message in clear, or null when [wrap] is missing or not this device's. [meta] is the message's outer
     * meta (e.g. the media `url`); the decrypted meta is laid over it, and a kept local copy replaces the url.
     */
    fun decrypt(chatId: String, msgId: String, content: String, wrap: JSONObject?, meta: JSONObject? = null): Plain? = runCatching {
        val key = E2ECore.unwrap(identity, wrap!!.getString("wrap"))
        val plain = E2ECore.unseal(key, E2ECore.unb64(content.removePrefix(E2ECore.PREFIX)), chatId.toByteArray())
        val p = JSONObject(String(plain))
        if (msgId.isNotEmpty()) payloads[msgId] = p.toString()
        val m = p.optJSONObject("m")
        val merged = if (meta == null) m else JSONObject(meta.toString()).also { o -> m?.keys()?.forEach { o.put(it, m.get(it)) } }
        merged?.optString("url")?.let { localCopy(it) }?.takeIf { it.exists() }?.let { merged.put("url", it.toURI().toString()) }
        Plain(p.optString("t"), merged, p.optString("rt").ifEmpty { null })
    }.getOrNull()

    /** A server or socket message object decrypted in place (content, meta, replyToText); left as is when it can't be. */
    fun decryptSocket(json: JSONObject) {
        val content = json.optString("content")
        if (!E2ECore.isEncrypted(content)) return
        val p = decrypt(json.optString("chatId"), json.optString("id"), content, json.optJSONObject("wrap"), json.optJSONObject("meta")) ?: return
        json.put("content", p.text)
        p.meta?.let { json.put("meta", it) }
        p.replyToText?.let { json.put("replyToText", it) }
    }

    /** [src] encrypted with a fresh file key into a temp file (nonce ‖ AES-GCM); the key goes in the payload's `f`. */
    fun encryptFile(src: File, name: String, mime: String, duration: Int?): EncFile {
        val key = E2ECore.randomKey()
        val nonce = E2ECore.randomKey().copyOf(12)
        val out = File.createTempFile("e2e_enc", ".bin")
        out.outputStream().use { os ->
            os.write(nonce)
            CipherOutputStream(os, E2ECore.gcm(Cipher.ENCRYPT_MODE, key, nonce, null)).use { c -> src.inputStream().use { it.copyTo(c) } }
        }
        val f = JSONObject().put("k", E2ECore.b64(key)).put("n", name).put("mime", mime).put("size", src.length())
        if (duration != null) f.put("d", duration)
        return EncFile(out, f)
    }

    /** Keeps the plaintext [src] of an uploaded file on this device, found again by its server [url]. */
    fun keepLocalCopy(url: String, name: String, src: File) {
        runCatching { src.copyTo(localCopy(url)!!, overwrite = true) }
    }

    private fun localCopy(url: String): File? {
        if (url.isEmpty()) return null
        val h = MessageDigest.getInstance("SHA-256").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        return File(File(System.getProperty("java.io.tmpdir"), "e2e_local"), h)
    }

    /** The decrypted payload (JSON text) of a message seen on this device. */
    fun payloadOf(msgId: String): String? = payloads[msgId]
}
