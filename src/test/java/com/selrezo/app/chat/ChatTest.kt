package com.selrezo.app.chat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.selrezo.app.MainActivity
import com.selrezo.app.StubServer
import com.selrezo.app.StubServer.User
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The chat screen against the stub server: user A in the app, user B through the REST API. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ChatTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val a = StubServer.register("Аня")
    private val b = StubServer.register("Борис")

    private fun json(u: User, method: String, path: String, body: JSONObject? = null) =
        StubServer.call(method, path, body, u.token).second

    private fun chatWith(u: User, peer: User) =
        JSONObject(json(u, "POST", "/chats", JSONObject().put("type", "dm").put("memberIds", JSONArray().put(peer.id)))).getString("id")

    private fun send(u: User, chatId: String, text: String) =
        JSONObject(json(u, "POST", "/chats/$chatId/messages", JSONObject().put("type", "text").put("content", text))).getString("id")

    private fun messages(u: User, chatId: String): List<JSONObject> =
        JSONArray(json(u, "GET", "/chats/$chatId/messages")).let { arr -> List(arr.length()) { arr.getJSONObject(it) } }

    private fun waitText(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Starts the app as [u] and opens the chat listed as [chatName]. */
    private fun open(u: User, chatName: String): ActivityScenario<MainActivity> {
        StubServer.useIn(u)
        val sc = ActivityScenario.launch(MainActivity::class.java)
        waitText(chatName)
        rule.onAllNodesWithText(chatName)[0].performClick()
        return sc
    }

    private fun type(text: String) = rule.onNode(hasSetTextAction()).performTextInput(text)

    @Test
    fun readReplyAndSendText() {
        val chat = chatWith(b, a)
        val hi = send(b, chat, "Привет от Бориса")
        open(a, "Борис")
        waitText("Привет от Бориса")
        // Opening the chat marked B's message read.
        rule.waitUntil(10_000) { messages(b, chat).single().getString("status") == "read" }
        // Blank text offers no send button.
        type("   ")
        assertEquals(0, rule.onAllNodesWithContentDescriptionSafe("Отправить"))
        rule.onNodeWithText("Привет от Бориса").performTouchInput { longClick() }
        rule.onNodeWithContentDescription("Ответить").performClick()
        type("Привет, Борис")
        rule.onNodeWithContentDescription("Отправить").performClick()
        rule.waitUntil(10_000) { messages(b, chat).size == 2 }
        val mine = messages(b, chat).last()
        assertEquals("Привет, Борис", mine.getString("content"))
        assertEquals(hi, mine.getString("replyTo"))
    }

    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithContentDescriptionSafe(d: String) =
        onAllNodes(androidx.compose.ui.test.hasContentDescription(d)).fetchSemanticsNodes().size
}
