/*
 * Checks how SelrezoApiClient reports failures. A local HttpServer answers every /api/ request
 * with 403 and a JSON error, and a closed port stands in for a missing server.
 */
package com.selrezo.app.data.api

import android.content.Context
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SelrezoApiClientTest {
    /**
     * Every client shares the PREFS file and the token "t", and differs only in its base URL.
     */
    private fun client(base: String) = SelrezoApiClient(RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE))
        .apply { apiBase = base; setToken("t") }

    @Test
    fun serverErrorTextReachesTheCallerAndNoConnectionIsCodeZero() {
        // Port 0 lets the system choose a free port, which is read back from server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/") { ex ->
            val out = """{"error":"Только администраторы"}""".toByteArray()
            // The exact body length is sent in the headers before the body is written. `use`
            // closes the body, which ends the exchange.
            ex.sendResponseHeaders(403, out.size.toLong()); ex.responseBody.use { it.write(out) }
        }
        server.start()
        try {
            val api = client("http://127.0.0.1:${server.address.port}/api")
            // createPoll and removeGroupMember return the server's "error" text, while
            // deleteAccount returns a result that carries the status code.
            assertEquals("Только администраторы", runBlocking { api.createPoll("c1", "?", listOf("a", "b"), false, false) })
            assertEquals("Только администраторы", runBlocking { api.removeGroupMember("c1", "u2") })
            assertEquals(403, runBlocking { api.deleteAccount() }.code)
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running.
            server.stop(0)
        }

        // Binding port 0 and closing the socket at once yields a port that nothing listens on.
        val closedPort = ServerSocket(0).use { it.localPort }
        val r = runBlocking { client("http://127.0.0.1:$closedPort/api").deleteAccount() }
        // With no connection there is no HTTP status, so the code is 0 and the error is the
        // client's own text.
        assertEquals(0, r.code)
        assertEquals("Нет соединения с сервером", r.error)
    }
}
