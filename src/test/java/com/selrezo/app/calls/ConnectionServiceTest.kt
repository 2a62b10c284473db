/*
 * Tests SelrezoConnectionService as it runs with no activity: it signs in through the stub server,
 * keeps its own socket and posts notifications. A Peer, as the other user, sends messages through
 * REST and starts calls over socket.io; the test reads the results from the shadow
 * NotificationManager. Notifications are matched by their title or text extras, and the call
 * notification by its fixed id NOTIF_CALL. Intents that the service would receive are passed to
 * the service controller by hand, in the order the notification actions would send them.
 */
package com.selrezo.app.calls

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import androidx.test.core.app.ApplicationProvider
import com.selrezo.app.StubServer
import com.selrezo.app.service.SelrezoConnectionService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The background service while the app is closed: notifications for calls and messages. */
@RunWith(RobolectricTestRunner::class)
class ConnectionServiceTest {
    /**
     * One Application, notification shadow and service controller per test instance; the service
     * is created inside the test and destroyed in close.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val service = Robolectric.buildService(SelrezoConnectionService::class.java)
    private var peer: Peer? = null

    /**
     * peer stays null if the test fails before creating it.
     */
    @After fun close() {
        peer?.socket?.close()
        service.destroy()
    }

    /**
     * Polls what for up to 10 s, running main-looper work between checks, where the service's
     * socket events and notifications are handled.
     */
    private fun waitFor(what: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!what()) {
            check(System.currentTimeMillis() < until) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * The last notification whose title equals the given text, or null.
     */
    private fun notification(title: String): Notification? =
        nm.allNotifications.lastOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }

    @Test
    fun postsCallsAndMessagesButNotMutedChats() {
        val me = StubServer.register("Анна")
        val other = StubServer.register("Борис")
        // Adds the other user as the only member to body and returns the new chat's id.
        fun chat(body: JSONObject) = JSONObject(StubServer.call("POST", "/chats", body.put("memberIds", JSONArray().put(other.id)), me.token).second).getString("id")
        val dm = chat(JSONObject().put("type", "dm"))
        // A group, because it is the chat that gets muted; its message must not produce a
        // notification.
        val muted = chat(JSONObject().put("type", "group").put("name", "Тихая"))
        // HttpURLConnection has no PATCH.
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("${StubServer.url}/api/chats/$muted/prefs").header("Authorization", "Bearer ${me.token}")
            .patch("""{"muted":true}""".toRequestBody("application/json".toMediaType())).build()).execute().close()
        // The service reads the signed-in user, so useIn has to come before the service starts.
        StubServer.useIn(me)
        // create runs onCreate and startCommand runs onStartCommand, as a real start would.
        service.create().startCommand(0, 1)
        val peer = Peer(other)
        this.peer = peer
        waitFor { peer.socket.connected() }

        // Every message here is sent by the other user, so the app's user is the one notified.
        fun say(c: String, text: String) = StubServer.call("POST", "/chats/$c/messages", JSONObject().put("type", "text").put("content", text), other.token)
        // Matches on the notification's body text, not its title.
        fun shown(text: String) = nm.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == text }
        // Said again until the service's socket is up.
        waitFor { say(dm, "Привет"); Thread.sleep(100); shown("Привет") }
        // The muted message goes out before the next one; once that one is shown, the muted one
        // has already been handled if delivery keeps the order.
        say(muted, "Тсс")
        say(dm, "Пока")
        waitFor { shown("Пока") }
        assertTrue(!shown("Тсс"))

        // An incoming call rings; "Принять" opens the app with ACCEPT_CALL, "Отклонить" declines through the receiver.
        val room = peer.call(dm)
        // An incoming call is posted under the fixed id NOTIF_CALL, separate from the message
        // notifications.
        waitFor { nm.getNotification(SelrezoConnectionService.NOTIF_CALL) != null }
        val call = nm.getNotification(SelrezoConnectionService.NOTIF_CALL).extras
        // The call notification keeps its answer and decline PendingIntents in these extras.
        val accept = call.getParcelable(Notification.EXTRA_ANSWER_INTENT, PendingIntent::class.java)!!
        assertEquals(SelrezoConnectionService.ACTION_ACCEPT, shadowOf(accept).savedIntent.action)
        // Sending the decline intent runs the receiver on the main looper; the idle below lets it
        // run.
        call.getParcelable(Notification.EXTRA_DECLINE_INTENT, PendingIntent::class.java)!!.send()
        ShadowLooper.idleMainLooper()
        // Robolectric only records service starts, so the intent the receiver started is fed to
        // the service here.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        waitFor { peer.got("call:rejected")?.getString("roomId") == room }
        // A declined call must take its ringing notification down.
        assertTrue(nm.getNotification(SelrezoConnectionService.NOTIF_CALL) == null)

        // A call hung up before it was answered leaves a missed-call notification.
        val missed = peer.call(dm)
        waitFor { nm.getNotification(SelrezoConnectionService.NOTIF_CALL) != null }
        // The caller hangs up before anyone answers, which the service shows as a missed-call
        // notification.
        peer.emit("call:hangup", missed)
        waitFor { notification("Пропущенный звонок") != null }
    }
}
