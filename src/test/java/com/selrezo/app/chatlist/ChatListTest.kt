/*
 * Robolectric UI tests that run MainActivity under the compose test rule against StubServer. Each
 * test registers users on the stub server and sets up chats over its REST API with one user's
 * token, then starts the app signed in as one of them and waits for the chat list to reflect that
 * state. start has to come after the server-side setup, so the first load already sees those
 * chats, and the scenario it stores is closed after every test. Waits poll semantics nodes for up
 * to 15 seconds, and several tests then query the server to confirm what the UI sent.
 */
package com.selrezo.app.chatlist

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.selrezo.app.MainActivity
import com.selrezo.app.StubServer
import com.selrezo.app.data.model.Story
import com.selrezo.app.data.model.StoryItem
import com.selrezo.app.viewmodel.SelrezoViewModel
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class ChatListTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun close() { scenario?.close() }

    /**
     * Signs in as [me] through StubServer.useIn before launching, then captures the activity's
     * SelrezoViewModel; vm is set before it is returned because onActivity runs its block before
     * returning.
     */
    private fun start(me: StubServer.User): SelrezoViewModel {
        StubServer.useIn(me)
        lateinit var vm: SelrezoViewModel
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { vm = ViewModelProvider(it)[SelrezoViewModel::class.java] }
        return vm
    }

    /**
     * Has [a] create a direct chat with [b] over the REST API and returns the new chat's id, read
     * from the JSON body in the second element of the call's result.
     */
    private fun dm(a: StubServer.User, b: StubServer.User): String = JSONObject(
        StubServer.call("POST", "/chats", JSONObject().put("type", "dm").put("memberIds", JSONArray().put(b.id)), a.token).second,
    ).getString("id")

    /**
     * Uses substring = true, so a row that holds the text among other words still counts;
     * fetchSemanticsNodes gives an empty list rather than failing when nothing matches.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitShown(text: String) = rule.waitUntil(15_000) { shown(text) }

    private fun waitGone(text: String) = rule.waitUntil(15_000) { !shown(text) }

    @Test
    fun listShowsServerChatsAndLiveMessagesWithUnreadCount() {
        // With direct chats to the other two users, a's list starts with exactly those two chats.
        val (a, b, c) = listOf("Аня", "Борис", "Вера").map { StubServer.register(it) }
        val ab = dm(a, b)
        dm(a, c)
        start(a)
        waitShown("Борис")
        waitShown("Вера")
        // b posts only after the app is up, so the message can reach the list only live, not
        // through the first load.
        StubServer.call("POST", "/chats/$ab/messages", JSONObject().put("type", "text").put("content", "Ты тут?"), b.token)
        waitShown("Ты тут?")
        // With one incoming message the unread badge reads 1, matched here as the whole text of a
        // node.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("1").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun folderMadeInSettingsTakesAChatFromTheMenuAndFiltersTheList() {
        val (a, b, c) = listOf("Аня", "Глеб", "Дина").map { StubServer.register(it) }
        val ab = dm(a, b)
        dm(a, c)
        start(a)
        waitShown("Дина")
        rule.onNodeWithContentDescription("Настройки").performClick()
        scrollClick("Фон и оформление")
        scrollClick("Папки чатов")
        // A blank name makes no folder; «Работа» makes one.
        rule.onNodeWithText("Создать папку").performClick()
        // Types into the only text field on the page.
        rule.onNode(hasSetTextAction()).performTextInput("Работа")
        rule.onNodeWithText("Создать папку").performClick()
        // Reaching "0 чатов" shows that the folder now exists and holds no chats.
        waitShown("0 чатов")
        // The first back leaves the folders page, confirmed by waitGone; the second returns from
        // settings to the chat list.
        rule.onNodeWithContentDescription("Назад").performClick()
        waitGone("Создать папку")
        rule.onNodeWithContentDescription("Назад").performClick()
        waitShown("Глеб")
        // A long press opens the row's menu, which now offers the new folder.
        rule.onNodeWithText("Глеб").performTouchInput { longClick() }
        rule.onNodeWithText("В папку «Работа»").performClick()
        // Polls the server until a has exactly one folder and it lists only the chat ab.
        rule.waitUntil(15_000) {
            val folders = JSONArray(StubServer.call("GET", "/folders", token = a.token).second)
            folders.length() == 1 && folders.getJSONObject(0).getJSONArray("chatIds").let { it.length() == 1 && it.getString(0) == ab }
        }
        // Selecting the folder's tab filters the list down to the chat in it.
        rule.onNodeWithText("Работа").performClick()
        waitGone("Дина")
        rule.onNodeWithText("Глеб").assertExists()
        // The "All" tab shows every chat again.
        rule.onNodeWithText("All").performClick()
        waitShown("Дина")
    }

    /** Clicks [text] in a settings page, its list scrolled to it first. */
    private fun scrollClick(text: String) {
        // Waits for a scrollable list to appear, since the page may still be composing; only the
        // first such list is scrolled.
        rule.waitUntil(15_000) { rule.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))
        rule.onNodeWithText(text).performClick()
    }

    @Test
    fun longPressArchivesAChatOnTheServer() {
        val (a, b) = listOf("Аня", "Егор").map { StubServer.register(it) }
        dm(a, b)
        start(a)
        waitShown("Егор")
        rule.onNodeWithText("Егор").performTouchInput { longClick() }
        rule.onNodeWithText("В архив").performClick()
        waitGone("Егор")
        // a has only this one chat, so element 0 is it; optBoolean reads false when the field is
        // absent.
        rule.waitUntil(15_000) {
            JSONArray(StubServer.call("GET", "/chats", token = a.token).second).getJSONObject(0).optBoolean("archived")
        }
        // The archive view lists the archived chat.
        rule.onNodeWithText("Архив").performClick()
        waitShown("Егор")
        rule.onNodeWithText("Егор").performTouchInput { longClick() }
        rule.onNodeWithText("Из архива").performClick()
        // Going back to the main list, the unarchived chat has to show there again.
        rule.onNodeWithContentDescription("Назад").performClick()
        waitShown("Егор")
        rule.waitUntil(15_000) {
            !JSONArray(StubServer.call("GET", "/chats", token = a.token).second).getJSONObject(0).optBoolean("archived")
        }
    }

    @Test
    fun storyOpensInTheViewerAndCountsAsViewed() {
        // No stories come from the server; the test writes them straight into the view model's
        // state flow.
        val vm = start(StubServer.register("Аня"))
        vm.state.update {
            it.copy(stories = listOf(
                Story("s1", "Жанна", listOf(StoryItem(text = "Первый кадр"), StoryItem(text = "Второй кадр"))),
                Story("s2", "Зоя", listOf(StoryItem(text = "Кадр Зои"))),
            ))
        }
        waitShown("Жанна")
        rule.onNodeWithText("Жанна").performClick()
        waitShown("Первый кадр")
        // Opening a story marks it viewed in state at once, and this is checked as soon as its
        // first frame shows.
        assertTrue(vm.s.stories.first().viewed)
        // Each tap moves to the next frame; a tap on the last frame of the first story moves on to
        // the next story.
        rule.onNodeWithText("Первый кадр").performClick()
        waitShown("Второй кадр")
        rule.onNodeWithText("Второй кадр").performClick()
        waitShown("Кадр Зои")
        rule.onNodeWithContentDescription("Закрыть").performClick()
        waitGone("Кадр Зои")
    }
}
