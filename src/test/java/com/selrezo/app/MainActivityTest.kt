package com.selrezo.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun startShowsThePhoneStep() {
        StubServer.useIn()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Войти в Selrezo").assertIsDisplayed()
            rule.onNodeWithText("🇷🇺 +7").assertIsDisplayed()
            rule.onNodeWithText("Получить код").assertIsNotEnabled()
        }
    }
}
