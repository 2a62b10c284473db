/*
 * Opens Privacy, Notify, Energy and Chats settings for a new user through SettingsHarness. Each
 * test changes settings, waits until the server has stored them, then relaunches and checks the
 * values in the view model.
 */
package com.selrezo.app.settings

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.selrezo.app.StubServer
import com.selrezo.app.data.model.TextSize
import com.selrezo.app.data.model.VisibleTo
import com.selrezo.app.viewmodel.SettingsTab
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class PrivacySettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = SettingsHarness.closeAll()

    @Test
    fun visibilityIsKeptAndABlockedUserIsUnblocked() {
        val peer = StubServer.register("Глеб")
        val user = StubServer.register("Галя")
        // The peer is blocked on the server before launch, so the blocked list shows them.
        StubServer.call("POST", "/blocks", JSONObject().put("userId", peer.id), user.token)
        val app = SettingsHarness(rule, user).launch(SettingsTab.PRIVACY)
        app.waitFor("Глеб")
        // The first "Никто" option sets the last-seen visibility, as the server check below
        // confirms.
        rule.onAllNodesWithText("Никто")[0].performClick()
        app.waitServer { it.getJSONObject("privacy").getString("lastSeen") == "NOBODY" }
        rule.onNodeWithText("⛔️ unblock").performClick()
        app.waitFor("Никого нет")
        // The block list must come back as the exact body "[]".
        rule.waitUntil(10_000) { StubServer.call("GET", "/blocks", token = user.token).second == "[]" }
        // The relaunch reloads privacy from the server, and lastSeen must still be NOBODY.
        app.launch(SettingsTab.PRIVACY)
        rule.waitUntil(10_000) { app.vm.s.privacySettings.lastSeen == VisibleTo.NOBODY }
    }

    @Test
    fun notifyEnergyAndChatSettingsAreSavedAndComeBack() {
        val app = SettingsHarness(rule, StubServer.register("Даша")).launch(SettingsTab.NOTIFY)
        // Turning on "Не беспокоить" shows its hours, "22:00 — 08:00".
        app.switchOf("Не беспокоить").performClick()
        app.waitFor("22:00 — 08:00")
        app.vm.openSettings(SettingsTab.ENERGY)
        app.switchOf("Режим энергосбережения").performClick()
        app.waitFor("🔋")
        app.vm.openSettings(SettingsTab.CHATS)
        app.switchOf("Отправка по Enter").performClick()
        // Each switch is clicked once, and both end up false, so each starts as true.
        app.switchOf("Отметки о прочтении").performClick()
        // "Кр." sets the text size to LARGE.
        rule.onNodeWithText("Кр.").performClick()
        // Waits for the last chat change and the energy change on the server before the relaunch.
        app.waitServer { it.getJSONObject("chat").getString("textSize") == "LARGE" && it.getJSONObject("energy").getBoolean("powerSave") }
        app.launch(SettingsTab.NOTIFY)
        app.waitFor("22:00 — 08:00")
        val s = app.vm.s
        // After the relaunch, all four values must have come back from the server.
        assertEquals(listOf(true, false, false, TextSize.LARGE), listOf(s.energySettings.powerSave,
            s.chatSettings.enterToSend, s.chatSettings.readReceipts, s.chatSettings.textSize))
    }
}
