/*
 * Drives a launched user's app against StubServer in three QR flows: scanning another user's code,
 * approving another device's login code, and comparing the end-to-end safety code. openMyQr
 * reaches the QR button, and showToCamera downloads a PNG from the stub server and hands its bytes
 * to GmsBarcodeScanning.showToCamera. Each scan test calls showToCamera before it taps
 * "Сканировать QR-код". Each test then waits on server state or on text on the screen.
 */
package com.selrezo.app.contacts

import android.content.Context
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import com.selrezo.app.StubServer
import com.selrezo.app.data.api.SelrezoApiClient
import com.selrezo.app.viewmodel.SelrezoViewModel
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URL

/** J7 scanning a user's QR, J6 approving another device's login QR, J30 the safety code. */
@RunWith(RobolectricTestRunner::class)
class QrTest : ContactsTestBase() {
    /** Settings (the chat list header opens them) → the QR button of their header. */
    private fun openMyQr() { clickDesc("Настройки"); clickDesc("Мой QR-код") }
    /**
     * The path is appended to StubServer.url plus "/api", so it must start with a slash. readBytes
     * downloads the whole image before it is handed on.
     */
    private fun showToCamera(path: String) = GmsBarcodeScanning.showToCamera(URL("${StubServer.url}/api$path").readBytes())

    @Test
    fun scanningAUsersQrSendsAContactRequest() {
        val (a, b) = listOf(StubServer.register("Анна"), StubServer.register("Борис"))
        launch(a)
        openMyQr()
        // The QR of the other user, b, is scanned from a's session.
        showToCamera("/auth/qr/user/${b.id}.png")
        click("Сканировать QR-код")
        waitToast("Заявка в контакты отправлена")
        // Passes once the server lists a's id among b's incoming requests.
        until { get("/contact-requests", b).contains(a.id) }
    }

    @Test
    fun approvingTheLoginQrOfAnotherDevice() {
        val a = StubServer.register("Анна")
        // Starts a login session with no token, as a new device would. Its id is read from the
        // response body, the second element of the pair.
        val qr = JSONObject(StubServer.call("POST", "/auth/qr/start").second).getString("id")
        launch(a)
        openMyQr()
        showToCamera("/auth/qr/$qr.png")
        click("Сканировать QR-код")
        // "Войти" is what approves the scanned session from a's signed-in app.
        click("Войти")
        // Polls the session with the same call a waiting device would make, until its status is
        // "approved".
        until { JSONObject(StubServer.call("GET", "/auth/qr/$qr/poll").second).optString("status") == "approved" }
    }

    @Test
    fun safetyCodeIsTheSameOnBothSides() {
        val (a, b) = listOf(StubServer.register("Анна"), StubServer.register("Борис"))
        val dm = chat(a, "dm", b)
        // A separate client for b, with its own prefs file, so b's keys stay apart from a's app.
        // The base and token are set before register, so that it registers b's device on the stub
        // server.
        val peer = SelrezoApiClient(RuntimeEnvironment.getApplication().getSharedPreferences("p${b.id}", Context.MODE_PRIVATE)).apply {
            apiBase = StubServer.url + "/api"; setToken(b.token); initE2E(b.id); runBlocking { e2e!!.register() }
        }
        launch(a)
        // Both devices must be known for the dm before the chat is opened, so the code shown
        // covers both of them.
        until { JSONObject(get("/e2e/chats/$dm/devices", a)).getJSONArray("devices").length() == 2 }
        click("Борис")
        click("🔒 Сообщения защищены сквозным шифрованием")
        // The expected code is computed on b's side from b's identity and the chat's device list.
        // The !! fails the test if no code comes back.
        val code = SelrezoViewModel.safetyCodeOf(peer.e2e!!, runBlocking { peer.e2eChatDevices(dm) }.toString())!!
        // The screen shows the words four to a line, joined by two spaces. For example, eight
        // words become two lines of four.
        waitText(code.split(" ").chunked(4).joinToString("\n") { it.joinToString("  ") })
    }
}
