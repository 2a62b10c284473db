package com.selrezo.app.settings

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.selrezo.app.StubServer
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
class ProfileSettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = SettingsHarness.closeAll()

    @Test
    fun nameAndBioAreSavedAndAnEmptyNameIsRefused() {
        val app = SettingsHarness(rule, StubServer.register("Анна")).launch(SettingsTab.PROFILE)
        rule.onNodeWithText("Анна").performTextClearance()
        rule.onNodeWithText("Сохранить").performClick()
        app.waitFor("Имя не может быть пустым")
        rule.onNodeWithText("Имя").performTextInput("Анна Ли")
        rule.onNodeWithText("О себе").performTextInput("Пишу код")
        rule.onNodeWithText("Сохранить").performClick()
        app.waitFor("Сохранено")
        val me = JSONObject(StubServer.call("GET", "/users/me", token = app.user.token).second)
        assertEquals("Анна Ли" to "Пишу код", me.getString("name") to me.getString("bio"))
        app.launch(SettingsTab.PROFILE)
        app.waitFor("Пишу код")
    }
}
