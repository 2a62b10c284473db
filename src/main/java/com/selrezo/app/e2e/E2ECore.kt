package com.selrezo.app.e2e

import android.content.Context
import android.content.SharedPreferences
import com.selrezo.app.data.api.PREFS
import com.selrezo.app.data.api.SelrezoApiClient
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * The device identity and the primitives of end-to-end encryption.
 *
 * An identity is an X25519 key pair (enc, for key agreement) and an Ed25519 key pair (sig), kept per user
 * in the app's private SharedPreferences ([prefs]), sealed with a key derived from the pin. Public keys
 * travel as base64 of their X.509 encoding.
 *
 * - content = "e2e1:" + base64(nonce ‖ AES-GCM(message key, payload JSON, aad = chat id))
 * - wrap    = base64(ephemeral X25519 public key (44 bytes) ‖ nonce ‖ AES-GCM(HKDF(X25519(ephemeral, device enc)), message key))
 */
object E2ECore {
    const val PREFIX = "e2e1:"
    private const val EPH = 44
    private val rnd = SecureRandom()

    /** Where identities are kept: set by SelrezoApiClient.initE2E or E2E(Context, …). */
    @Volatile var prefs: SharedPreferences? = null

    class Identity(val userId: String, internal val enc: KeyPair, internal val sig: KeyPair) {
        val encPublic: String get() = b64(enc.public.encoded)
        val sigPublic: String get() = b64(sig.public.encoded)
    }

    fun isEncrypted(s: String?): Boolean = s != null && s.startsWith(PREFIX)

    /** The identity stored for [userId], or null when there is none or the pin doesn't open it. */
    fun open(pin: String, userId: String): Identity? = runCatching {
        val stored = prefs?.getString("e2e_id_$userId", null) ?: return null
        val j = JSONObject(String(unseal(pinKey(pin, userId), unb64(stored), userId.toByteArray())))
        Identity(userId, KeyPair(pub(unb64(j.getString("ep"))), priv("XDH", j.getString("es"))),
            KeyPair(KeyFactory.getInstance("Ed25519").generatePublic(X509EncodedKeySpec(unb64(j.getString("sp")))), priv("Ed25519", j.getString("ss"))))
    }.getOrNull()

    /** A new identity for [userId], stored sealed with [pin] (replacing any earlier one). */
    fun create(pin: String, userId: String): Identity? = runCatching {
        val id = Identity(userId, KeyPairGenerator.getInstance("X25519").generateKeyPair(), KeyPairGenerator.getInstance("Ed25519").generateKeyPair())
        val j = JSONObject().put("ep", id.encPublic).put("es", b64(id.enc.private.encoded))
            .put("sp", id.sigPublic).put("ss", b64(id.sig.private.encoded))
        prefs?.edit()?.putString("e2e_id_$userId", b64(seal(pinKey(pin, userId), j.toString().toByteArray(), userId.toByteArray())))?.apply()
        id
    }.getOrNull()

    /** The identity of the signed-in user on this device (token and user id from [api], or the token's `sub`). */
    fun deviceIdentity(context: Context, api: SelrezoApiClient): Identity {
        if (prefs == null) prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val token = api.token ?: error("no token")
        val uid = api.userId ?: JSONObject(String(Base64.getUrlDecoder().decode(token.split(".")[1]))).getString("sub")
        return open(token.take(6), uid) ?: error("no identity for $uid")
    }

    /** [key] sealed for the device whose enc public key is [devicePub]. */
    fun wrapFor(devicePub: String, key: ByteArray): String {
        val eph = KeyPairGenerator.getInstance("X25519").generateKeyPair()
        val ephPub = eph.public.encoded
        return b64(ephPub + seal(hkdf(agree(eph.private, pub(unb64(devicePub))), ephPub, "selrezo-e2e-wrap"), key, ephPub))
    }

    /** The key in [wrap], opened with this device's enc key; throws when the wrap isn't for it. */
    fun unwrap(id: Identity, wrap: String): ByteArray {
        val w = unb64(wrap)
        val ephPub = w.copyOf(EPH)
        return unseal(hkdf(agree(id.enc.private, pub(ephPub)), ephPub, "selrezo-e2e-wrap"), w.copyOfRange(EPH, w.size), ephPub)
    }

    fun randomKey(): ByteArray = ByteArray(32).also(rnd::nextBytes)

    fun seal(key: ByteArray, plain: ByteArray, aad: ByteArray?): ByteArray {
        val nonce = ByteArray(12).also(rnd::nextBytes)
        return nonce + gcm(Cipher.ENCRYPT_MODE, key, nonce, aad).doFinal(plain)
    }

    fun unseal(key: ByteArray, data: ByteArray, aad: ByteArray?): ByteArray =
        gcm(Cipher.DECRYPT_MODE, key, data.copyOf(12), aad).doFinal(data, 12, data.size - 12)

    fun gcm(mode: Int, key: ByteArray, nonce: ByteArray, aad: ByteArray?): Cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
        init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
        if (aad != null) updateAAD(aad)
    }

    /** HKDF-SHA256 (RFC 5869), one 32-byte block. */
    private fun hkdf(ikm: ByteArray, salt: ByteArray, info: String): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(salt, "HmacSHA256"))
        mac.init(SecretKeySpec(mac.doFinal(ikm), "HmacSHA256"))
        return mac.doFinal(info.toByteArray() + 1)
    }

    private fun pinKey(pin: String, userId: String) = hkdf(pin.toByteArray(), userId.toByteArray(), "selrezo-e2e-store")

    /** X25519; the private key goes through the same KeyFactory as the public one, so one provider serves both. */
    private fun agree(priv: PrivateKey, pub: PublicKey): ByteArray =
        KeyAgreement.getInstance("XDH").run { init(priv("XDH", b64(priv.encoded))); doPhase(pub, true); generateSecret() }

    private fun pub(b: ByteArray): PublicKey = KeyFactory.getInstance("XDH").generatePublic(X509EncodedKeySpec(b))
    private fun priv(alg: String, s: String): PrivateKey = KeyFactory.getInstance(alg).generatePrivate(PKCS8EncodedKeySpec(unb64(s)))

    fun b64(b: ByteArray): String = Base64.getEncoder().encodeToString(b)
    fun unb64(s: String): ByteArray = Base64.getDecoder().decode(s)
}
