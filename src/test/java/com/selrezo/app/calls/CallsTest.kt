/*
 * Plays both sides of a voice call against the stub server: the app drives one user through
 * MainActivity and Compose, and Peer is a socket.io client acting as the other. Peer records every
 * call event it receives, and the tests wait on those events and on the UI in turn, answering with
 * accept, offer, answer, decline or hangup. Each test gets fresh users, a DM chat and a connected
 * Peer when its instance is built. start must run before any UI step: it signs the app in,
 * launches it and waits until the peer sees it online. The activity and socket are closed after
 * each test.
 */
package com.selrezo.app.calls

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.selrezo.app.MainActivity
import com.selrezo.app.StubServer
import com.selrezo.app.service.SelrezoConnectionService
import com.selrezo.app.viewmodel.SelrezoViewModel
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList

/** The other user's side of a call: a socket.io client of the stub server that records the call events. */
class Peer(val user: StubServer.User) {
    /**
     * socket.io delivers events on its own threads while the test thread reads this list, so the
     * list must tolerate reads and writes from different threads.
     */
    val events = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    /**
     * The user's token goes in the handshake auth map; the socket is not connected until init
     * calls connect.
     */
    val socket: Socket = IO.socket(StubServer.url, IO.Options.builder().setAuth(mapOf("token" to user.token)).build())

    init {
        // Handlers are added before connect, so an event sent right after the handshake is still
        // recorded; each payload is taken as the event's first argument, cast to JSONObject.
        for (ev in listOf("user:online", "call:incoming", "call:accept", "call:offer", "call:answer", "call:hangup", "call:rejected", "call:cancelled"))
            socket.on(ev) { events.add(ev to it[0] as JSONObject) }
        socket.connect()
    }

    /**
     * Returns the payload of the most recent event with this name, or null if none arrived;
     * earlier ones stay in the list.
     */
    fun got(ev: String) = events.lastOrNull { it.first == ev }?.second

    /**
     * The roomId is written into extra itself, so a caller's JSONObject comes back changed.
     */
    fun emit(ev: String, roomId: String, extra: JSONObject = JSONObject()) = socket.emit(ev, extra.put("roomId", roomId))

    /** Rings [chatId] and returns the room. */
    fun call(chatId: String): String {
        // Set by the server's acknowledgement on the socket thread, then polled here.
        var room: String? = null
        socket.emit("call:start", JSONObject().put("chatId", chatId).put("kind", "audio"), io.socket.client.Ack { room = (it[0] as JSONObject).getString("roomId") })
        val until = System.currentTimeMillis() + 5000
        // Waits up to 5 s for the ack; if none comes, room is still null and room!! throws.
        while (room == null && System.currentTimeMillis() < until) Thread.sleep(20)
        return room!!
    }
}

/** Two users: the app's (through MainActivity) and a [Peer]. */
@RunWith(RobolectricTestRunner::class)
class CallsTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Property initialisers run again for each test instance, so every test has new users and a
     * new DM chat.
     */
    private val me = StubServer.register("Анна")
    private val other = StubServer.register("Борис")
    private val chatId = JSONObject(StubServer.call("POST", "/chats",
        JSONObject().put("type", "dm").put("memberIds", JSONArray().put(other.id)), me.token).second).getString("id")
    /**
     * Connects as soon as the test instance exists; start waits until this socket is connected.
     */
    private val peer = Peer(other)
    private lateinit var vm: SelrezoViewModel
    /**
     * Nullable so that close also works for a test that fails before launching the app.
     */
    private var app: ActivityScenario<MainActivity>? = null

    private fun start(intent: android.content.Intent? = null) {
        // Microphone and camera are granted before launch, so call screens do not stop at a
        // permission prompt.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        StubServer.useIn(me)
        // The peer must be connected before the app comes up, or it could miss the app's
        // user:online event that start waits for.
        while (!peer.socket.connected()) Thread.sleep(20)
        // The view model is captured once, from the launched activity, for the call state checks.
        app = (if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(intent)).onActivity { vm = ViewModelProvider(it)[SelrezoViewModel::class.java] }
        // The app is connected once the other side sees it come online.
        waitFor { peer.got("user:online")?.optString("userId") == me.id }
    }

    /** Waits for [cond], running the main looper (socket events reach the UI through it). */
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); cond() }

    /**
     * Substring match: for example shows("00:0") is true for any text that contains 00:0.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Chat list → the chat with Борис → "Аудиозвонок". */
    private fun callFromTheChat() {
        // The chat list loads from the server, so the chat's name appears only after a while.
        waitFor { shows("Борис") }
        rule.onNodeWithText("Борис").performClick()
        rule.onNodeWithContentDescription("Аудиозвонок").performClick()
    }

    @After fun close() {
        // The app is closed before the peer's socket, so the app does not see the other side drop
        // during the test's own teardown.
        app?.close()
        peer.socket.close()
    }

    @Test
    fun callAcceptedConnectsAndHangsUpIntoHistory() {
        start()
        callFromTheChat()
        waitFor { shows("Вызов…") }
        waitFor { peer.got("call:incoming") != null }
        // The room comes from the server's ring event, because the app, not the peer, started this
        // call.
        val room = peer.got("call:incoming")!!.getString("roomId")
        // After accept the app, as caller, sends the offer; the peer's answer carries a minimal
        // audio-only SDP.
        peer.emit("call:accept", room)
        waitFor { peer.got("call:offer") != null }
        peer.emit("call:answer", room, JSONObject().put("type", "answer").put("sdp", "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\n"))
        // startedAt is set only once the call counts as connected; the timer text starting with
        // 00:0 confirms the UI shows it too.
        waitFor { vm.s.call?.startedAt != null && shows("00:0") }
        rule.onNodeWithContentDescription("Завершить").performClick()
        waitFor { peer.got("call:hangup") != null }
        waitFor { rule.onAllNodesWithContentDescription("Завершить").fetchSemanticsNodes().isEmpty() }
        // Back to the chat list: its calls page shows the call.
        app!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Звонки").performClick()
        waitFor { shows("Исходящий") && shows("Борис") }
    }

    @Test
    fun groupCallConnectsEveryMemberWhoAnswersUntilOneLeaves() {
        // A third member, so the group has two other people to ring.
        val vera = Peer(StubServer.register("Вера"))
        try {
            val group = JSONObject(StubServer.call("POST", "/chats", JSONObject().put("type", "group").put("name", "Дача")
                .put("memberIds", JSONArray().put(other.id).put(vera.user.id)), me.token).second).getString("id")
            start()
            waitFor { vm.s.chats.any { it.id == group } }
            // The group's info screen has the call buttons.
            app!!.onActivity { vm.openContactInfoForChat(group) }
            rule.onNodeWithText("Аудио").performClick()
            waitFor { peer.got("call:incoming") != null && vera.got("call:incoming") != null }
            val room = peer.got("call:incoming")!!.getString("roomId")
            // Each member who answers gets its own offer from the app, and its answer completes that pair.
            for (p in listOf(peer, vera)) {
                p.emit("call:accept", room)
                // In a group the app sends a separate offer to each member; the "to" field shows
                // which member this offer is for.
                waitFor { p.got("call:offer")?.optString("to") == p.user.id }
                // The answer names the app's user in "to", so the app can pair it with the
                // connection it opened for this member.
                p.emit("call:answer", room, JSONObject().put("type", "answer").put("to", me.id).put("sdp", "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\n"))
            }
            // Connected means one peer connection per answering member, each with a remote
            // description, and a count of 3 that includes the app's own user.
            waitFor { vm.webRtc.pcs.size == 2 && vm.webRtc.pcs.values.all { it.remoteDescription != null } && shows("Участников: 3") }
            // Dropping a member's socket is treated as leaving the call, so the count falls from 3
            // to 2.
            vera.socket.close()
            waitFor { shows("Участников: 2") }
        } finally {
            // Runs even when an assertion fails; closing an already closed socket again is
            // harmless here.
            vera.socket.close()
        }
    }

    @Test
    fun incomingCallDeclinedThenAcceptedUntilTheCallerHangsUp() {
        start()
        // Here the peer is the caller; call blocks until the server acks and returns the room.
        val first = peer.call(chatId)
        waitFor { shows("Входящий аудиозвонок") }
        rule.onNodeWithContentDescription("Отклонить").performClick()
        // The rejection must name the first room, so the decline went to that call and not to a
        // later one.
        waitFor { peer.got("call:rejected")?.getString("roomId") == first }

        val room = peer.call(chatId)
        waitFor { shows("Входящий аудиозвонок") }
        rule.onNodeWithContentDescription("Принять").performClick()
        waitFor { peer.got("call:accept") != null }
        // As callee, the app waits for the peer's offer after accepting and then sends its answer.
        peer.emit("call:offer", room, JSONObject().put("type", "offer").put("sdp", "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\n"))
        waitFor { peer.got("call:answer") != null }
        waitFor { vm.s.call?.startedAt != null && shows("00:0") }
        peer.emit("call:hangup", room)
        // A hangup from the other side alone must clear the app's call state.
        waitFor { vm.s.call == null }
        waitFor { rule.onAllNodesWithContentDescription("Завершить").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aCallTheOtherSideDeclinesEnds() {
        start()
        callFromTheChat()
        waitFor { peer.got("call:incoming") != null }
        // The callee's refusal is sent as call:decline; the app reports it with a toast and leaves
        // the ringing screen.
        peer.emit("call:decline", peer.got("call:incoming")!!.getString("roomId"))
        waitFor { ShadowToast.getTextOfLatestToast() == "Звонок отклонён" }
        waitFor { vm.s.call == null && !shows("Вызов…") }
    }

    @Test
    fun acceptOnTheNotificationOpensTheAppAndAnswers() {
        // The call is placed before the app runs, so it is answered only through the intent below.
        while (!peer.socket.connected()) Thread.sleep(20)
        val room = peer.call(chatId)
        // The same action and extras the call notification's accept button uses; MainActivity must
        // accept the room straight from its launch intent.
        start(android.content.Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .setAction(SelrezoConnectionService.ACTION_ACCEPT).putExtra("roomId", room).putExtra("chatId", chatId).putExtra("fromName", "Борис"))
        waitFor { peer.got("call:accept")?.optString("roomId") == room }
        waitFor { shows("Соединение…") }
    }
}
