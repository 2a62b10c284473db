package com.selrezo.app.contacts

import com.selrezo.app.StubServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J22: the contacts page: decline a request, remove a contact, open a contact's profile (a phone's screen: the page holds its rows clear of the FAB). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ContactsPageTest : ContactsTestBase() {
    @Test
    fun declineRemoveAndOpenProfile() {
        val (a, b, c, d) = listOf("Анна", "Борис", "Вера", "Глеб").map { StubServer.register(it) }
        befriend(a, b); befriend(a, d)
        post("/contacts", c, JSONObject().put("contactId", a.id))
        launch(a)
        openContactsPage()
        click("Отклонить")
        until { JSONArray(get("/contact-requests", a)).length() == 0 }

        clickDesc("Ещё")
        click("Remove from Contacts")
        until { !get("/contacts", a).contains(b.id) }

        click("Глеб")
        until { vm.s.contactInfoOpen && vm.s.activeChat?.peerId == d.id }
        waitText(d.phone)
    }
}
