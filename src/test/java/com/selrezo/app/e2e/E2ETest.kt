/*
 * Sends a DM between two users through the stub server and checks that only ciphertext is stored
 * on the server. It also checks that the recipient can decrypt the message, including after its
 * identity is reopened from the device. Each user gets an API client with its own prefs file and a
 * registered E2E identity before any message is sent.
 */
package com.selrezo.app.e2e

import android.content.Context
import com.selrezo.app.StubServer
import com.selrezo.app.data.api.SelrezoApiClient
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class E2ETest {
    /** A message from A reaches B through the stub server, which keeps keys and ciphertext only. */
    @Test
    fun messageSentByOneDeviceIsReadByTheOtherAndTheServerSeesCiphertextOnly() {
        // A dm is created with raw server calls, and users[0] is the creator.
        val users = listOf(StubServer.register("Анна"), StubServer.register("Борис"))
        val chatId = JSONObject(StubServer.call("POST", "/chats", JSONObject().put("type", "dm")
            .put("memberIds", JSONArray().put(users[1].id)), users[0].token).second).getString("id")
        // Each client gets its own prefs file, so each keeps a separate identity. register runs
        // after the base and token are set.
        val (a, b) = users.map { u ->
            SelrezoApiClient(RuntimeEnvironment.getApplication().getSharedPreferences("prefs${u.id}", Context.MODE_PRIVATE)).apply {
                apiBase = StubServer.url + "/api"
                setToken(u.token); initE2E(u.id); runBlocking { e2e!!.register() }
            }
        }
        runBlocking { a.sendMessage(chatId, "text", "привет") }
        // Reads the stored record with b's token. Index 0 is the single message sent.
        val stored = JSONArray(StubServer.call("GET", "/chats/$chatId/messages?limit=5", token = users[1].token).second).getJSONObject(0)
        // The plaintext must not appear anywhere in the stored JSON.
        assertFalse(stored.toString().contains("привет"))
        // getMessages returns decrypted content. single() also asserts that exactly one message
        // came back.
        assertEquals("привет", runBlocking { b.getMessages(chatId, 50) }.single().content)

        // The identity stays on the device: opened again, it reads the message with its own wrap only.
        val again = E2E(E2ECore.open(users[1].token.take(6), users[1].id)!!)
        val content = stored.getString("content")
        assertNotNull(again.decrypt(chatId, "m1", content, stored.getJSONObject("wrap")))
        // The same wrap does not open with a's identity.
        assertNull(E2E(a.e2e!!.identity).decrypt(chatId, "m1", content, stored.getJSONObject("wrap")))
        // With no wrap, decryption yields null.
        assertNull(again.decrypt(chatId, "m1", content, null))
    }
}
