package com.selrezo.app.e2e

import android.content.Context
import com.selrezo.app.data.api.SelrezoApiClient
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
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
    /** A message from A reaches B through a server that keeps keys and ciphertext only, as the KDoc of E2E describes. */
    @Test
    fun messageSentByOneDeviceIsReadByTheOtherAndTheServerSeesCiphertextOnly() {
        val keys = JSONObject()          // userId -> enc
        var stored: JSONObject? = null   // the message as the server keeps it
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/") { ex ->
            val user = ex.requestHeaders.getFirst("Authorization")!!.removePrefix("Bearer tok")
            val body = ex.requestBody.readBytes().decodeToString()
            val out = when ("${ex.requestMethod} ${ex.requestURI.path}") {
                "POST /api/e2e/keys" -> { keys.put(user, JSONObject(body).getString("enc")); "{}" }
                "GET /api/e2e/chats/c1/devices" -> JSONObject().put("devices", JSONArray(keys.keys().asSequence()
                    .map { JSONObject().put("userId", it).put("deviceId", "d$it").put("enc", keys.getString(it)) }.toList())).toString()
                "POST /api/chats/c1/messages" -> { stored = JSONObject(body).put("id", "m1").put("chatId", "c1"); stored.toString() }
                else -> { // GET /api/chats/c1/messages: each device gets its own wrap
                    val m = JSONObject(stored!!.toString()); val w = m.remove("wraps") as JSONArray
                    JSONArray().put(m.put("wrap", (0 until w.length()).map { w.getJSONObject(it) }.first { it.getString("userId") == user })).toString()
                }
            }.toByteArray()
            ex.sendResponseHeaders(200, out.size.toLong()); ex.responseBody.use { it.write(out) }
        }
        server.start()
        try {
            val ctx = RuntimeEnvironment.getApplication()
            val (a, b) = listOf("A", "B").map { u ->
                SelrezoApiClient(ctx.getSharedPreferences("prefs$u", Context.MODE_PRIVATE)).apply {
                    apiBase = "http://127.0.0.1:${server.address.port}/api"
                    setToken("tok$u"); initE2E(u); runBlocking { e2e!!.register() }
                }
            }
            runBlocking { a.sendMessage("c1", "text", "привет") }
            assertFalse(stored!!.toString().contains("привет"))
            assertEquals("привет", runBlocking { b.getMessages("c1", 50) }.single().content)

            // The identity stays on the device: opened again, it still reads the message.
            val again = E2E(E2ECore.open("tokB", "B")!!)
            val wraps = JSONObject(stored!!.toString()).getJSONArray("wraps")
            val wrapOf = { u: String -> (0 until wraps.length()).map { wraps.getJSONObject(it) }.first { it.getString("userId") == u } }
            val content = stored!!.getString("content")
            assertNotNull(again.decrypt("c1", "m1", content, wrapOf("B")))
            // Someone else's wrap, or none, gives null.
            assertNull(again.decrypt("c1", "m1", content, wrapOf("A")))
            assertNull(again.decrypt("c1", "m1", content, null))
        } finally {
            server.stop(0)
        }
    }
}
