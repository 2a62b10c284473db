/*
 * Turns the two-step password on and checks that it stays on after a relaunch. The password is
 * turned off only when the current one is right, and signing out returns to the sign-in screen.
 */
package com.selrezo.app.settings

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.selrezo.app.StubServer
import com.selrezo.app.viewmodel.SettingsTab
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class SecuritySettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = SettingsHarness.closeAll()

    @Test
    fun twoStepPasswordIsSetKeptAndDisabledOnlyWithTheRightPasswordThenSignOut() {
        val app = SettingsHarness(rule, StubServer.register("Борис")).launch(SettingsTab.SECURITY)
        app.switchOf("Облачный пароль").performClick()
        // "1234" meets the four-character minimum shown in the label.
        rule.onNodeWithText("Новый пароль (мин. 4 символа)").performTextInput("1234")
        rule.onNodeWithText("Повторите пароль").performTextInput("1234")
        rule.onNodeWithText("Включить").performClick()
        app.waitFor("Включено")
        // The relaunch reloads the state, and "Включено" must still show.
        app.launch(SettingsTab.SECURITY)
        app.waitFor("Включено")
        app.switchOf("Облачный пароль").performClick()
        // A wrong current password is refused and the password stays on.
        rule.onNodeWithText("Текущий пароль").performTextInput("0000")
        rule.onNodeWithText("Отключить пароль").performClick()
        app.waitFor("Неверный пароль")
        // The field is cleared so the right password replaces the wrong one.
        rule.onNodeWithText("Текущий пароль").performTextClearance()
        rule.onNodeWithText("Текущий пароль").performTextInput("1234")
        rule.onNodeWithText("Отключить пароль").performClick()
        // Both enabled and pendingVerification must be false before the label is checked.
        rule.waitUntil(10_000) { !app.vm.s.twoStep.enabled && !app.vm.s.twoStep.pendingVerification }
        assertEquals(0, rule.onAllNodesWithText("Включено").fetchSemanticsNodes().size)
        rule.onNodeWithText("Выйти из аккаунта").performClick()
        app.waitFor("Войти в Selrezo")
    }
}
