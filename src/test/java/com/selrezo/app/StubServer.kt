package com.selrezo.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.test.setMain
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * The backend for tests: stubs/server started once per test JVM (node), plus a second user's
 * side of the conversation through its REST API.
 */
object StubServer {
    /** Root URL of the running server, e.g. http://127.0.0.1:40123. */
    val url: String by lazy {
        val dir = File("stubs/server").absoluteFile
        val p = ProcessBuilder("node", "server.js", "0").directory(dir).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        val out = p.inputStream.bufferedReader()
        val first = out.readLine().orEmpty()
        check(first.startsWith("listening ")) { "stub server did not start (npm ci in stubs/server?): $first" }
        Thread { out.forEachLine { println("[server] $it") } }.apply { isDaemon = true }.start()
        first.removePrefix("listening ").trim()
    }

    data class User(val id: String, val name: String, val phone: String, val token: String)

    /** Sends one request; returns the HTTP status and the body text. */
    fun call(method: String, path: String, body: JSONObject? = null, token: String? = null): Pair<Int, String> {
        val c = URL("$url/api$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val code = c.responseCode
        val text = (if (code < 400) c.inputStream else c.errorStream)?.bufferedReader()?.readText() ?: ""
        return code to text
    }

    /** Registers a new user with a fresh phone number, the way the app's registration does. */
    fun register(name: String): User {
        val phone = "+7" + (9000000000L + (Math.random() * 99999999).toLong())
        val otp = JSONObject(call("POST", "/auth/send-otp", JSONObject().put("phone", phone)).second)
        val r = JSONObject(call("POST", "/auth/register", JSONObject().put("phone", phone)
            .put("code", otp.getString("dev_code")).put("name", name)).second)
        return User(r.getJSONObject("user").getString("id"), name, phone, r.getString("token"))
    }

    /** Points the app at this server; with [user], the app starts signed in as that user. */
    fun useIn(user: User? = null) {
        // The default view-model factory is a static that keeps the first test's Application;
        // drop it so this test's view model gets this test's Application (and its prefs).
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // Dispatchers.Main keeps the first test's main looper; each test has a new one.
        Dispatchers.setMain(Handler(Looper.getMainLooper()).asCoroutineDispatcher())
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        ctx.getSharedPreferences("selrezo_prefs", Context.MODE_PRIVATE).edit()
            .putString("api_base", "$url/api").putString("auth_token", user?.token).putString("user_id", user?.id).commit()
    }
}
