/*
 * Shared harness for contacts tests. A subclass registers users on StubServer, sets up contacts
 * and chats through the REST helpers, then calls launch to start MainActivity as one user. The UI
 * helpers wait through until, which polls for up to 20 seconds and treats a check that throws as
 * not yet true. click and openContactsPage scroll lists before looking, since rows may be off
 * screen. vm is set only by launch, so view-model checks must come after it.
 */
package com.selrezo.app.contacts

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.selrezo.app.MainActivity
import com.selrezo.app.StubServer
import com.selrezo.app.waitShowingScreen
import com.selrezo.app.viewmodel.SelrezoViewModel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Rule
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * tapHeader waits for this text as the sign that a chat screen is open.
 */
const val E2E_BANNER = "🔒 Сообщения защищены сквозным шифрованием"

/** The app signed in as one user against the stub server; other users act through its REST API. */
abstract class ContactsTestBase {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Set by launch; reading it earlier throws.
     */
    lateinit var vm: SelrezoViewModel
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun close() { scenario?.close() }

    fun launch(user: StubServer.User) {
        StubServer.useIn(user)
        // Clears toasts recorded by earlier tests, so waitToast sees only this run's.
        ShadowToast.reset()
        // The user lets the app read the phone's contacts (asked before adding one).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { vm = ViewModelProvider(it)[SelrezoViewModel::class.java] }
        // Returns only once sign-in is done, so tests can use vm and the UI right away.
        rule.waitUntil(20_000) { vm.s.authed }
    }

    /** Waits for [what]; a timeout's error carries the last toast and what the screen showed. */
    fun until(what: () -> Boolean) = rule.waitShowingScreen(20_000) { runCatching(what).getOrDefault(false) }
    /**
     * Exact text match; the unmerged tree also finds text inside merged rows and buttons.
     */
    fun shown(text: String) = rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    fun waitText(text: String) = until { shown(text) }
    /** Clicks [text], scrolling a (vertical) list to it first. */
    fun click(text: String) {
        until {
            // Only vertical lists are scrolled here. Each one is tried, runCatching drops the
            // failures from lists that lack the text, and the whole pass repeats until the text is
            // in the tree.
            val lists = rule.onAllNodes(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            lists.fetchSemanticsNodes().indices.forEach { runCatching { lists[it].performScrollToNode(hasText(text)) } }
            shown(text)
        }
        // Clicks the first match when several nodes show the same text.
        rule.onAllNodesWithText(text, useUnmergedTree = true)[0].performClick()
    }
    /** The chat list's contacts page: its tab (below the pages, so the last such text), the pager brought to its button. */
    fun openContactsPage() {
        waitText("Контакты")
        rule.onAllNodesWithText("Контакты", useUnmergedTree = true).onLast().performClick()
        // Scrolls every scrollable, the pager included, until the "Новый чат" button is in the
        // tree, which marks the contacts page as shown.
        until {
            val lists = rule.onAllNodes(hasScrollToNodeAction())
            lists.fetchSemanticsNodes().indices.forEach { runCatching { lists[it].performScrollToNode(hasContentDescription("Новый чат")) } }
            rule.onAllNodesWithContentDescription("Новый чат", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
    /** In an open chat (its E2E banner shown), taps the header's name [name]. */
    fun tapHeader(name: String) {
        waitText(E2E_BANNER)
        click(name)
    }
    /**
     * Needs a launched scenario; before launch the !! throws.
     */
    fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    fun clickDesc(desc: String) {
        until { rule.onAllNodesWithContentDescription(desc, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithContentDescription(desc, useUnmergedTree = true)[0].performClick()
    }
    fun type(text: String) = rule.onNode(hasSetTextAction()).performTextInput(text)
    fun retype(text: String) = rule.onNode(hasSetTextAction()).run { performTextClearance(); performTextInput(text) }
    /**
     * Idles the main looper so a posted toast is shown before the latest toast text is read.
     */
    fun waitToast(text: String) = until { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == text }

    fun get(path: String, u: StubServer.User) = StubServer.call("GET", path, null, u.token).second
    /**
     * Sends PATCH straight to the stub's /api path with a bearer token and JSON body, on a new
     * HTTP/1.1 client per call, and returns the response body.
     */
    fun patch(path: String, u: StubServer.User, body: JSONObject) = java.net.http.HttpClient.newBuilder().version(java.net.http.HttpClient.Version.HTTP_1_1).build().send(
        java.net.http.HttpRequest.newBuilder(java.net.URI("${StubServer.url}/api$path")).header("Authorization", "Bearer ${u.token}")
            .header("Content-Type", "application/json").method("PATCH", java.net.http.HttpRequest.BodyPublishers.ofString(body.toString())).build(),
        java.net.http.HttpResponse.BodyHandlers.ofString(),
    ).body()
    fun post(path: String, u: StubServer.User, body: JSONObject = JSONObject()) = StubServer.call("POST", path, body, u.token).second
    /**
     * Creates a chat of [type] owned by [u] with [members] and returns its id; the name defaults
     * to empty.
     */
    fun chat(u: StubServer.User, type: String, vararg members: StubServer.User, name: String = "") = JSONObject(
        post("/chats", u, JSONObject().put("type", type).put("name", name).put("memberIds", JSONArray(members.map { it.id }))),
    ).getString("id")

    /** Makes [a] and [b] contacts of each other. */
    fun befriend(a: StubServer.User, b: StubServer.User) {
        // One request from each side.
        post("/contacts", a, JSONObject().put("contactId", b.id))
        post("/contacts", b, JSONObject().put("contactId", a.id))
    }
}
