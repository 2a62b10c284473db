/*
 * Drives a contact's profile screen. With a and b made mutual contacts and a direct chat between
 * them, a opens the chat and taps its header, then renames, mutes, sets a timer, blocks, unblocks
 * and deletes. Each step is confirmed by polling the stub server and, where the app has to show
 * it, the view model state. Steps run in order on one profile, so later labels carry the new
 * alias.
 */
package com.selrezo.app.contacts

import com.selrezo.app.StubServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J23: the profile of a contact, with what it changes on the server. */
@RunWith(RobolectricTestRunner::class)
class ContactInfoTest : ContactsTestBase() {
    /**
     * Fetches the list once per lookup and throws if b is missing; chatOf instead returns null
     * once the chat is gone, which the final check relies on.
     */
    private fun contactOf(a: StubServer.User, b: StubServer.User) = (0 until JSONArray(get("/contacts", a)).length())
        .map { JSONArray(get("/contacts", a)).getJSONObject(it) }.first { it.getString("id") == b.id }
    private fun chatOf(a: StubServer.User, id: String) = JSONArray(get("/chats", a)).let { l ->
        (0 until l.length()).map { l.getJSONObject(it) }.firstOrNull { it.getString("id") == id }
    }

    @Test
    fun profileRenameMuteTimerBlockAndDelete() {
        val (a, b) = listOf(StubServer.register("Анна"), StubServer.register("Борис"))
        befriend(a, b)
        val dm = chat(a, "dm", b)
        launch(a)
        click("Борис")
        tapHeader("Борис")
        waitText(b.phone)

        click("Изменить имя")
        retype("Боря")
        click("Сохранить")
        until { contactOf(a, b).optString("alias") == "Боря" }
        until { vm.s.activeChat?.name == "Боря" }

        click("Без звука")
        until { chatOf(a, dm)!!.getBoolean("muted") }

        click("Исчезающие сообщения")
        click("24 часа")
        // 24 hours is 86400 seconds.
        until { JSONObject(get("/chats/$dm/disappearing", a)).getInt("ttlSec") == 86400 }

        click("Заблокировать Боря")
        click("Заблокировать")
        until { JSONArray(get("/blocks", a)).length() == 1 }
        click("Разблокировать Боря")
        until { JSONArray(get("/blocks", a)).length() == 0 }

        click("Удалить чат")
        click("Удалить")
        until { chatOf(a, dm) == null && !vm.s.contactInfoOpen }
    }
}
