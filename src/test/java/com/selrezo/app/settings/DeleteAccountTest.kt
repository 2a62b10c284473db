/*
 * Uses SettingsHarness to open the Security settings of a newly registered user. It checks that
 * deletion needs the confirmation word, and that afterwards the app returns to sign-in and the
 * token is rejected. closeAll runs after each test.
 */
package com.selrezo.app.settings

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.selrezo.app.StubServer
import com.selrezo.app.viewmodel.SettingsTab
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** On the default screen: the delete dialog's field (an AlertDialog) hangs Robolectric on a very tall one. */
@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = SettingsHarness.closeAll()

    @Test
    fun deleteNeedsTheTypedWordThenDeletesAndSignsOut() {
        val app = SettingsHarness(rule, StubServer.register("Вера")).launch(SettingsTab.SECURITY)
        fun confirmWith(word: String) {
            // Index 1 is clicked because another node carries the same text at index 0.
            rule.onAllNodesWithText("Удалить аккаунт")[1].performClick()
            // The field is cleared first, so the second confirmation does not add to the first
            // word.
            rule.onNodeWithText("Напишите УДАЛИТЬ").performTextClearance()
            rule.onNodeWithText("Напишите УДАЛИТЬ").performTextInput(word)
            rule.onNodeWithText("Удалить навсегда").performClick()
        }
        // A misspelled word must be refused.
        confirmWith("удолить")
        // The toast is posted to the main thread.
        rule.waitForIdle(); Thread.sleep(500); rule.waitForIdle()
        assertEquals("Для подтверждения напишите УДАЛИТЬ", ShadowToast.getTextOfLatestToast())
        // The account still answers with 200, so nothing was deleted.
        assertEquals(200, StubServer.call("GET", "/users/me", token = app.user.token).first)
        confirmWith("УДАЛИТЬ")
        app.waitFor("Войти в Selrezo")
        // After deletion the old token gets 401.
        assertEquals(401, StubServer.call("GET", "/users/me", token = app.user.token).first)
    }

    @Test
    @Config(qualifiers = "w800dp-h1000dp")
    fun aWideScreenShowsTabsWhoseSecurityTabDeletesTheAccount() {
        // On a wide screen the settings show as tabs. Privacy opens first, and the test switches
        // to Security by its tab.
        val app = SettingsHarness(rule, StubServer.register("Лев")).launch(SettingsTab.PRIVACY)
        app.waitFor("Последний визит")
        // The tab is scrolled into view before the click.
        rule.onNodeWithText("Безопасность").performScrollTo().performClick()
        app.waitFor("Облачный пароль")
        // The click also switches the view model's tab.
        assertEquals(SettingsTab.SECURITY, app.vm.s.settingsTab)
        rule.onNodeWithText("Удалить аккаунт").performClick()
        // Here the field is found by different text, and the word is typed in mixed case. The test
        // expects it to be accepted.
        rule.onNodeWithText("удалить").performTextInput("Удалить")
        rule.onNodeWithText("Удалить навсегда").performClick()
        app.waitFor("Войти в Selrezo")
        assertEquals(401, StubServer.call("GET", "/users/me", token = app.user.token).first)
    }
}
