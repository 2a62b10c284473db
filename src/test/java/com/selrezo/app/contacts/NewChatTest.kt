package com.selrezo.app.contacts

import com.selrezo.app.StubServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J21: search people (nobody, myself), add a contact, contact requests, start a DM. */
@RunWith(RobolectricTestRunner::class)
class NewChatTest : ContactsTestBase() {
    @Test
    fun searchErrorsAddCancelAcceptAndOpenDm() {
        val (a, b) = listOf(StubServer.register("Анна"), StubServer.register("Борис"))
        launch(a)
        openContactsPage()
        clickDesc("Новый чат")
        click("Добавить контакт")
        // A number nobody has, then my own: the server refuses to add me.
        type("+79990000000")
        waitText("Никого не найдено")
        retype(a.phone)
        click("В контакты")
        waitToast("Не удалось добавить контакт")

        retype(b.phone)
        click("В контакты")
        waitToast("Заявка в контакты отправлена")
        until { get("/contact-requests", b).contains(a.id) }
        click("Отменить")
        until { !get("/contact-requests", b).contains(a.id) }

        // Борис asks; Анна accepts from the search row.
        post("/contacts", b, JSONObject().put("contactId", a.id))
        retype(b.phone)
        click("Принять")
        until { JSONArray(get("/contacts", b)).getJSONObject(0).getString("relation") == "contact" }

        // Back to the list: a tap on the contact opens the DM with him.
        clickDesc("Назад")
        click("Борис")
        until { vm.s.activeChat?.peerId == b.id }
        assertEquals(false, vm.s.newChatOpen)
    }
}
