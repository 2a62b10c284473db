/*
 * Runs the chat screen against the stub server. One user works in MainActivity through Compose
 * while the other acts through the REST API, and each test checks the server's view of the chat
 * afterwards. Helpers wrap the stub's JSON calls, such as creating a DM, sending and listing
 * messages. The UI helpers wait for text, tap by content description and read toasts; waiting runs
 * the main looper, so the app's Main work moves forward. open signs a user in, launches the app
 * and enters a chat. Every scenario it starts is closed after the test. Some steps go around the
 * UI through the view model, such as sending while offline, invalid polls or favourites.
 */
package com.selrezo.app.chat

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.selrezo.app.viewmodel.SelrezoViewModel
import org.junit.Assert.assertNotEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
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
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The chat screen against the stub server: user A in the app, user B through the REST API. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ChatTest {
    /**
     * An empty rule, because the activity is launched by ActivityScenario rather than by the rule.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Registered anew for each test instance, so chats and messages never carry over between
     * tests.
     */
    private val a = StubServer.register("Аня")
    private val b = StubServer.register("Борис")

    /**
     * Keeps only the response body, the second part of the stub's result pair.
     */
    private fun json(u: User, method: String, path: String, body: JSONObject? = null) =
        StubServer.call(method, path, body, u.token).second

    /**
     * The DM is created by u, so the other side sees it listed under u's name.
     */
    private fun chatWith(u: User, peer: User) =
        JSONObject(json(u, "POST", "/chats", JSONObject().put("type", "dm").put("memberIds", JSONArray().put(peer.id)))).getString("id")

    private fun send(u: User, chatId: String, text: String) =
        JSONObject(json(u, "POST", "/chats/$chatId/messages", JSONObject().put("type", "text").put("content", text))).getString("id")

    /**
     * The chat's messages as u fetches them from the server, which is the view each test asserts
     * on.
     */
    private fun messages(u: User, chatId: String): List<JSONObject> =
        JSONArray(json(u, "GET", "/chats/$chatId/messages")).let { arr -> List(arr.length()) { arr.getJSONObject(it) } }

    /** Waits for [cond], running the main looper meanwhile (the app's Main-dispatched work). */
    private fun waitFor(ms: Long = 15_000, cond: () -> Boolean) =
        rule.waitUntil(ms) { shadowOf(Looper.getMainLooper()).idle(); cond() }

    /**
     * Substring match, so text inside a longer label also counts.
     */
    private fun waitText(text: String) = waitFor { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Each launched scenario is kept, including the second one in the E2E test, so all of them are
     * closed after the test.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @After
    fun closeApp() = scenarios.forEach { it.close() }

    /** Starts the app as [u] and opens the chat listed as [chatName]. */
    private fun open(u: User, chatName: String): ActivityScenario<MainActivity> {
        // The signed-in user must be set before launch, or the app starts under whoever was set
        // before.
        StubServer.useIn(u)
        val sc = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }
        waitText(chatName)
        // The first match, because the name can appear in more than one node.
        rule.onAllNodesWithText(chatName)[0].performClick()
        return sc
    }

    private fun type(text: String) = rule.onNode(hasSetTextAction()).performTextInput(text)

    @Test
    fun readReplyAndSendText() {
        // Created by the other user, so the app sees an existing chat with an unread message.
        val chat = chatWith(b, a)
        val hi = send(b, chat, "Привет от Бориса")
        open(a, "Борис")
        waitText("Привет от Бориса")
        // Opening the chat marked B's message read.
        waitFor(10_000) { messages(b, chat).single().getString("status") == "read" }
        // Blank text offers no send button.
        type("   ")
        // After whitespace only, the field shows no node with the Send description.
        assertEquals(0, count(hasContentDescription("Send")))
        longPress("Привет от Бориса")
        click("Ответить")
        type("Привет, Борис")
        click("Send")
        waitFor(10_000) { messages(b, chat).size == 2 }
        val mine = messages(b, chat).last()
        assertEquals("Привет, Борис", mine.getString("content"))
        // replyTo holds the id of the message chosen with the long press, so the reply is linked
        // to it.
        assertEquals(hi, mine.getString("replyTo"))
    }

    private fun count(m: SemanticsMatcher) = rule.onAllNodes(m).fetchSemanticsNodes().size
    private fun longPress(text: String) = rule.onAllNodesWithText(text)[0].performTouchInput { longClick() }
    private fun click(desc: String) = rule.onNodeWithContentDescription(desc).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Reads the activity's view model on the main thread through onActivity.
     */
    private fun vm(sc: ActivityScenario<MainActivity>): SelrezoViewModel {
        lateinit var vm: SelrezoViewModel
        sc.onActivity { vm = ViewModelProvider(it)[SelrezoViewModel::class.java] }
        return vm
    }

    @Test
    fun offlineMessageIsQueuedAndDeliveredLater() {
        val chat = chatWith(a, b)
        val vm = vm(open(a, "Борис"))
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        // Kept so the same network can be restored later.
        val online = cm.activeNetworkInfo
        // No active network, so the app treats itself as offline and queues instead of sending.
        shadowOf(cm).setActiveNetworkInfo(null)
        type("Без сети")
        click("Send")
        waitText("Без сети")
        // Gives a send that should not happen time to reach the server before the count is
        // checked.
        Thread.sleep(1_000)
        assertEquals(0, messages(b, chat).size)
        // The message is shown in the chat and also kept in the pending queue.
        assertEquals(1, vm.state.value.pendingMessages.size)
        shadowOf(cm).setActiveNetworkInfo(online)
        // The shadow does not call network callbacks itself, so onAvailable is invoked by hand to
        // start the queue flush.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        // The network drops again while the queue goes out: a message written now waits for the next time.
        shadowOf(cm).setActiveNetworkInfo(null)
        // Sent while offline again, after the flush has started, so it must wait in the queue for
        // the next reconnect.
        vm.sendText(chat, "Снова без сети")
        waitFor(10_000) { messages(b, chat).map { it.getString("content") } == listOf("Без сети") }
        waitFor { vm.state.value.pendingMessages.map { it.text } == listOf("Снова без сети") }
        shadowOf(cm).setActiveNetworkInfo(online)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        // Both messages arrive in the order they were written.
        waitFor(10_000) { messages(b, chat).map { it.getString("content") } == listOf("Без сети", "Снова без сети") }
    }

    @Test
    fun fileAndLocationAreSentAndTooBigFileIsRefused() {
        val chat = chatWith(a, b)
        val app = ApplicationProvider.getApplicationContext<Application>()
        val lm = app.getSystemService(LocationManager::class.java)!!
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A fix set in advance, so sharing the location does not wait for a live update; time is
        // set to a non-zero value.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 38.56; longitude = 68.78; time = 1 })
        val sc = open(a, "Борис")
        // Taps attachment, then file, and answers the picker's request with a file Uri, as the
        // system picker would.
        fun pick(file: File) {
            click("Вложение")
            rule.onNodeWithText("Файл").performClick()
            sc.onActivity { act ->
                val req = shadowOf(act).nextStartedActivityForResult
                shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            }
        }
        pick(File(app.cacheDir, "notes.txt").apply { writeText("заметки") })
        waitFor(15_000) { messages(b, chat).any { it.getString("type") == "file" && it.getJSONObject("meta").getString("name") == "notes.txt" } }
        // setLength makes a file of 100*1024*1024+1 = 104,857,601 bytes, one byte over the
        // 104,857,600-byte cap, so it is refused with a toast.
        pick(File(app.filesDir, "big.bin").apply { RandomAccessFile(this, "rw").use { it.setLength(100L * 1024 * 1024 + 1) } })
        waitFor(30_000) { toast() == "Файл больше 100 МБ" }
        click("Вложение")
        rule.onNodeWithText("Геопозиция").performClick()
        // Not allowed yet: the tap asks, and the answer fetches the fix.
        sc.onActivity { act ->
            val req = shadowOf(act).lastRequestedPermission
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        waitFor(10_000) { messages(b, chat).any { it.getString("type") == "location" } }
        // Only the small file and the location reached the server; the oversized file was not
        // sent.
        assertEquals(2, messages(b, chat).size)
    }

    @Test
    fun voiceNoteIsRecordedAndSent() {
        val chat = chatWith(a, b)
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val sc = open(a, "Борис")
        val mic = rule.onNodeWithContentDescription("Голосовое сообщение")
        // A quick tap records nothing worth sending: the recording is dropped.
        mic.performClick()
        // After a short tap the cancel control goes away and no recording file is left.
        waitFor(5_000) { count(hasText("Отмена")) == 0 && vm(sc).recordFile == null }
        // A hold of over 0.8 s goes out as a voice message on release.
        mic.performTouchInput { down(center) }
        waitText("Отмена")
        // Writes 2048 bytes into the recording file, so the voice message has content to upload.
        vm(sc).recordFile!!.writeBytes(ByteArray(2048) { it.toByte() })
        // Holds for 1.2 s, longer than the 0.8 s minimum, so the release sends the note instead of
        // dropping it.
        Thread.sleep(1_200)
        mic.performTouchInput { up() }
        waitFor(15_000) { messages(b, chat).any { it.getString("type") == "voice" } }
        assertEquals(1, messages(b, chat).size)
    }

    @Test
    fun reactionsOfBothSidesShow() {
        val chat = chatWith(b, a)
        val m = send(b, chat, "Как дела?")
        // The other user's reaction exists before the app opens, so the app must show it from what
        // it loads.
        json(b, "POST", "/messages/$m/reactions", JSONObject().put("emoji", "🔥"))
        open(a, "Борис")
        waitText("🔥")
        longPress("Как дела?")
        rule.onNodeWithText("👍").performClick()
        // Reactions map each emoji to an array of user ids; the new 👍 must list the app's user.
        waitFor(10_000) { messages(b, chat).single().getJSONObject("reactions").optJSONArray("👍")?.getString(0) == a.id }
    }

    @Test
    fun selectionActionsAndFavorites() {
        val chat = chatWith(b, a)
        val m = send(b, chat, "Важное")
        val sc = open(a, "Борис")
        waitText("Важное")
        longPress("Важное")
        click("Ещё")
        rule.onNodeWithText("Закрепить").performClick()
        // Pinning is checked on the server through the other user's list of pinned messages.
        waitFor(10_000) { JSONArray(json(b, "GET", "/chats/$chat/pinned")).length() == 1 }
        longPress("Важное")
        click("Ещё")
        rule.onNodeWithText("Копировать").performClick()
        val clip = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
        // Copy puts the message text in the system clipboard's first item.
        assertEquals("Важное", clip.primaryClip!!.getItemAt(0).text.toString())
        longPress("Важное")
        click("Ещё")
        rule.onNodeWithText("Пожаловаться").performClick()
        rule.onNodeWithText("Спам").performClick()
        waitFor { toast() == "Жалоба отправлена" }
        longPress("Важное")
        click("Напоминание")
        rule.onNodeWithText("Через 1 час").performClick()
        waitFor(10_000) { toast() == "Напоминание поставлено" }
        longPress("Важное")
        click("В избранное")
        vm(sc).openFavorites()
        // Favourites show the chat's name next to the sender's name.
        waitText("Борис · Борис")
        click("Убрать из избранного")
        waitText("В избранном пока ничего нет")
        // Reporting, reminders and favourites all leave the message itself as it was on the
        // server.
        assertEquals(m, messages(b, chat).single().getString("id"))
    }

    @Test
    fun forwardToAnotherChat() {
        val c = StubServer.register("Вера")
        // The message to forward comes from the other user in their DM with the app's user.
        chatWith(b, a).let { send(b, it, "Переслать Вере") }
        val toVera = chatWith(a, c)
        open(a, "Борис")
        waitText("Переслать Вере")
        longPress("Переслать Вере")
        click("Переслать")
        rule.onNodeWithText("Вера").performClick()
        // The forwarded copy has the same text and records its origin in meta.forwarded_from.
        waitFor(10_000) { messages(c, toVera).any { it.getString("content") == "Переслать Вере" && it.getJSONObject("meta").has("forwarded_from") } }
    }

    @Test
    fun deleteForEveryoneOrForMe() {
        val chat = chatWith(a, b)
        send(b, chat, "Сообщение Бориса")
        send(a, chat, "Черновик")
        open(a, "Борис")
        waitText("Черновик")
        // A plain tap on one's own message opens the menu that offers deleting for everyone.
        rule.onNodeWithText("Черновик").performClick()
        rule.onNodeWithText("Удалить у всех").performClick()
        waitFor(10_000) { messages(b, chat).size == 1 }
        longPress("Сообщение Бориса")
        click("Удалить")
        // Deleting only for oneself hides the message in the app but leaves it on the server, so
        // the count stays at 1.
        rule.onNodeWithText("Удалить у меня").performClick()
        waitFor(5_000) { count(hasText("Сообщение Бориса")) == 0 }
        assertEquals(1, messages(b, chat).size)
    }

    @Test
    fun pollIsShownAndVotedOn() {
        // The app's user creates the group and the other member creates the poll in it.
        val group = JSONObject(json(a, "POST", "/chats", JSONObject().put("type", "group").put("name", "Клуб").put("memberIds", JSONArray().put(b.id)))).getString("id")
        val poll = JSONObject(json(b, "POST", "/chats/$group/polls", JSONObject().put("question", "Встречаемся?")
            .put("options", JSONArray().put("Да").put("Нет")))).getString("id")
        open(a, "Клуб")
        // The other member votes for option 1 after the app has opened the chat.
        json(b, "POST", "/polls/$poll/vote", JSONObject().put("optionIdx", 1))
        waitText("📊 Встречаемся?")
        rule.onNodeWithText("Да").performClick()
        // Counts [1,1]: one vote on option 0 from the app's user and one on option 1 from the
        // other member.
        waitFor(10_000) { JSONObject(json(b, "GET", "/polls/$poll")).getJSONArray("counts").toString() == "[1,1]" }
    }

    /** J17 edit and J18 new poll through their dialogs. A text field in a dialog never lets Compose go idle under
     *  Robolectric on a screen wider than 320dp (robolectric/robolectric#8460), hence this test's narrow screen. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun editAndNewPollReachThePeer() {
        // A group chat, entered by its name through open.
        val chat = JSONObject(json(a, "POST", "/chats", JSONObject().put("type", "group").put("name", "Клуб").put("memberIds", JSONArray().put(b.id)))).getString("id")
        send(a, chat, "Встреча в 5")
        val app = vm(open(a, "Клуб"))
        waitText("Встреча в 5")
        // A plain tap on one's own message opens the menu with edit.
        rule.onAllNodesWithText("Встреча в 5")[0].performClick()
        rule.onNodeWithText("Редактировать").performClick()
        dialogField(0).performTextReplacement("Встреча в 6")
        rule.onNodeWithText("Сохранить").performClick()
        waitText("Встреча в 6")
        assertEquals(true, messages(b, chat).single().getBoolean("edited"))
        // Called directly with a blank second option: only one real option remains, so the app
        // refuses with a toast.
        app.createPoll(chat, "Придёшь?", listOf("Да", " "), false, false)
        waitFor { toast() == "Нужен вопрос и хотя бы два варианта" }
        click("Вложение")
        rule.onNodeWithText("Опрос").performClick()
        // Dialog fields are filled by index: question first, then the two options.
        listOf("Придёшь?", "Да", "Нет").forEachIndexed { i, t -> dialogField(i).performTextInput(t) }
        rule.onNodeWithText("Создать").performClick()
        waitText("📊 Придёшь?")
        assertEquals("poll", messages(b, chat).last().getString("type"))
    }

    /**
     * Only text fields inside a dialog, so the chat's own input field never shifts the index.
     */
    private fun dialogField(i: Int) = rule.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[i]

    @Test
    fun headerMenuMutesAndDeletesTheChat() {
        chatWith(a, b)
        open(a, "Борис")
        click("Меню")
        rule.onNodeWithText("Выключить звук").performClick()
        // The user has only this one chat, so the first entry is the one that was muted.
        waitFor { JSONArray(json(a, "GET", "/chats")).getJSONObject(0).getBoolean("muted") }
        click("Меню")
        rule.onNodeWithText("Удалить чат").performClick()
        waitFor { JSONArray(json(a, "GET", "/chats")).length() == 0 }
    }

    @Test
    fun translationOpensAndCloses() {
        send(b, chatWith(b, a), "Hello")
        open(a, "Борис")
        waitText("Hello")
        click("Перевести")
        // The translation view shows text that ends in "] Hello".
        waitText("] Hello")
        rule.onNodeWithText("закрыть перевод").performClick()
        waitFor(5_000) { count(hasText("] Hello", substring = true)) == 0 }
    }

    @Test
    fun endToEndChatStoresCiphertextAndPeerReadsText() {
        val chat = chatWith(b, a)
        StubServer.useIn(b)
        // Opening the app once as the other user registers that user's device for the chat; the
        // scenario closes when the block ends.
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor(15_000) { JSONObject(json(a, "GET", "/e2e/chats/$chat/devices")).getJSONArray("devices").length() > 0 }
        }
        open(a, "Борис").let {
            // More than one device means the app's user has now registered a device as well.
            waitFor(15_000) { JSONObject(json(a, "GET", "/e2e/chats/$chat/devices")).getJSONArray("devices").length() > 1 }
            type("Тайна")
            click("Send")
            waitFor(10_000) { messages(b, chat).isNotEmpty() }
            it.close()
        }
        // The server holds something other than the plain text.
        assertNotEquals("Тайна", messages(b, chat).single().getString("content"))
        open(b, "Аня")
        // The other user's app can read the stored message as plain text.
        waitText("Тайна")
    }
}
