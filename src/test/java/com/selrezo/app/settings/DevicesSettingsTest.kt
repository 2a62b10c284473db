/*
 * Covers the sessions list, backup, theme, wallpaper, language and the settings home search, each
 * opened through SettingsHarness for a new user. Changes are confirmed through the server's saved
 * settings (waitServer) or through the view model's state. After a relaunch, the values must come
 * back from the server.
 */
package com.selrezo.app.settings

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.selrezo.app.StubServer
import com.selrezo.app.data.model.AppLanguage
import com.selrezo.app.viewmodel.SettingsTab
import com.selrezo.app.viewmodel.ThemeMode
import org.json.JSONArray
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
class DevicesSettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = SettingsHarness.closeAll()

    /**
     * Each call creates a new server session for the user with a fresh dev_code. The app's own
     * session is not touched.
     */
    private fun signInAgain(user: StubServer.User) {
        val otp = JSONObject(StubServer.call("POST", "/auth/send-otp", JSONObject().put("phone", user.phone)).second)
        StubServer.call("POST", "/auth/verify-otp", JSONObject().put("phone", user.phone).put("code", otp.getString("dev_code")))
    }

    /**
     * Counts the sessions the server lists for the user's token.
     */
    private fun sessions(user: StubServer.User) = JSONArray(StubServer.call("GET", "/sessions", token = user.token).second).length()

    @Test
    fun otherSessionsAreEndedOneByOneOrAllAtOnce() {
        val user = StubServer.register("Егор")
        // With two more sign-ins the user has three sessions.
        repeat(2) { signInAgain(user) }
        val app = SettingsHarness(rule, user).launch(SettingsTab.DEVICES)
        app.waitFor("Это устройство · в сети")
        // Ends the first listed session. Three sessions minus one leaves two.
        rule.onAllNodesWithText("Завершить")[0].performClick()
        rule.waitUntil(10_000) { sessions(user) == 2 }
        rule.onNodeWithText("Завершить другие сеансы").performClick()
        // Confirms ending all other sessions, which leaves only this device on the server and in
        // the app's list.
        rule.onNodeWithText("Завершить все").performClick()
        rule.waitUntil(10_000) { sessions(user) == 1 && app.vm.s.sessions.size == 1 }
    }

    @Test
    fun backupThemeWallpaperAndLanguage() {
        val app = SettingsHarness(rule, StubServer.register("Жанна"))
        // The backup state is patched on the server before launch, so the app loads it connected
        // and with auto-copy on.
        app.patchServerSettings(JSONObject().put("backup",
            JSONObject().put("connected", true).put("email", "zhanna@mail.example").put("autoBackup", true)))
        app.launch(SettingsTab.BACKUP)
        app.waitFor("zhanna@mail.example")
        rule.onNodeWithText("Отключить").performClick()
        app.switchOf("Авто-копирование").performClick()
        // Both changes must reach the server: the backup disconnected and auto-copy off.
        app.waitServer { it.getJSONObject("backup").let { b -> !b.getBoolean("connected") && !b.getBoolean("autoBackup") } }
        // openSettings switches the tab in place, without a relaunch.
        app.vm.openSettings(SettingsTab.WALLPAPER)
        rule.onNodeWithText("Светлая").performClick()
        rule.onNodeWithText("Без обоев").performClick()
        app.waitServer { it.getJSONObject("wallpaper").getString("id") == "none" }
        app.launch(SettingsTab.WALLPAPER)
        // After the relaunch, the light theme and "none" wallpaper must come back into the app.
        rule.waitUntil(10_000) { app.vm.s.themeMode == ThemeMode.LIGHT && app.vm.s.wallpaper.id == "none" }
        rule.onNodeWithText("Обои по умолчанию").performClick()
        // Picking the default wallpaper saves the id "i:wp33" on the server.
        app.waitServer { it.getJSONObject("wallpaper").getString("id") == "i:wp33" }
        app.vm.openSettings(SettingsTab.LANGUAGE)
        rule.onNodeWithText("English").performClick()
        // The language row must show both its title and the chosen language.
        rule.onNode(hasText("Язык приложения") and hasText("English")).assertExists()
        assertEquals(AppLanguage.EN, app.vm.s.lang)
        // The app is switched back to Russian, so the next test starts in Russian.
        rule.onNodeWithText("Русский").performClick()
    }

    @Test
    fun homeSearchOpensSectionsHelpToolsAndFavorites() {
        val app = SettingsHarness(rule, StubServer.register("Зоя")).launch()
        // Searching "пароль" filters the home screen: the account section is listed and
        // notifications are not.
        rule.onNode(hasSetTextAction()).performTextInput("пароль")
        app.waitFor("Аккаунт и вход")
        assertEquals(0, rule.onAllNodesWithText("Уведомления").fetchSemanticsNodes().size)
        rule.onNodeWithText("Аккаунт и вход").performClick()
        app.waitFor("Облачный пароль")
        // The first "Назад" returns to the search home screen, and the second closes settings.
        rule.onNodeWithContentDescription("Назад").performClick()
        app.waitFor("Поиск в настройках")
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.waitUntil(5_000) { !app.vm.s.settingsOpen }
        app.vm.openSettings()
        app.vm.openSettings(SettingsTab.HELP)
        app.waitFor("Как включить облачный пароль?")
        app.vm.openSettings(SettingsTab.TOOLS)
        app.waitFor("Режим: ✦ Ассистент")
        app.vm.openSettings()
        app.waitFor("Избранное")
        rule.onNodeWithText("Избранное").performClick()
        // Tapping the favorites row sets showFavorites.
        rule.waitUntil(5_000) { app.vm.s.showFavorites }
    }
}
