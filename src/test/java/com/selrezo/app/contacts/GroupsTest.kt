/*
 * Group tests. The first builds a group through the UI and changes a role, the members' permission
 * and membership from its info screen, checking each change on the server. The second has the
 * owner take back the members' removal right while the app's socket is down. The app then still
 * offers the removal, and the server's refusal shows as a toast. Both find the group by name in
 * the owner's chat list and read roles by member id.
 */
package com.selrezo.app.contacts

import com.selrezo.app.StubServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J24: create a group, roles, permissions, remove a member; the server refuses a member without the right. */
@RunWith(RobolectricTestRunner::class)
class GroupsTest : ContactsTestBase() {
    /**
     * Null when no chat has that name; roleOf then gives null too, and that is how a removed
     * member is detected.
     */
    private fun group(u: StubServer.User, name: String) = JSONArray(get("/chats", u)).let { l ->
        (0 until l.length()).map { l.getJSONObject(it) }.firstOrNull { it.getString("name") == name }
    }
    private fun roleOf(g: JSONObject?, u: StubServer.User) = g?.getJSONArray("members")?.let { m ->
        (0 until m.length()).map { m.getJSONObject(it) }.firstOrNull { it.getString("id") == u.id }?.getString("role")
    }

    @Test
    fun createGroupMakeAdminOpenToAllAndRemove() {
        val (a, b, c) = listOf(StubServer.register("Анна"), StubServer.register("Борис"), StubServer.register("Вера"))
        befriend(a, b); befriend(a, c)
        launch(a)
        openContactsPage()
        clickDesc("Новый чат")
        click("Создать группу")
        click("Борис"); click("Вера")
        clickDesc("Далее")
        type("Походы")
        clickDesc("Создать")
        // Both picked users join the group as plain members.
        until { roleOf(group(a, "Походы"), c) == "member" }

        // The new group's chat is open: a tap on its header shows the info screen.
        tapHeader("Походы")
        click("Борис")
        click("Назначить админом")
        until { roleOf(group(a, "Походы"), b) == "admin" }
        click("Добавлять и исключать могут все")
        until { group(a, "Походы")!!.getJSONObject("perms").getString("members") == "all" }
        click("Вера")
        click("Исключить")
        until { roleOf(group(a, "Походы"), c) == null }
        back()
        until { shown(E2E_BANNER) && !vm.s.contactInfoOpen }
    }

    @Test
    fun memberCannotRemoveOnceTheOwnerTookTheRightBack() {
        val (a, b, c) = listOf(StubServer.register("Анна"), StubServer.register("Борис"), StubServer.register("Вера"))
        befriend(b, c)
        val id = chat(a, "group", b, c, name = "Дача")
        patch("/chats/$id/permissions", a, JSONObject().put("members", "all"))
        launch(b)
        // The app must first hold the "all" setting, so the later stale state is known.
        until { vm.s.chats.any { it.id == id && it.permMembers == "all" } }
        // The app hasn't heard of the change yet (its socket is down), so it still offers the removal.
        vm.webRtc.disconnect()
        // Made while the socket is down, so the app keeps showing "all".
        patch("/chats/$id/permissions", a, JSONObject().put("members", "admins"))
        click("Дача")
        tapHeader("Дача")
        click("Вера")
        click("Исключить")
        waitToast("Исключать участников могут только владелец и администраторы")
        // The refused removal leaves c a member on the server.
        until { roleOf(group(a, "Дача"), c) == "member" }
    }
}
