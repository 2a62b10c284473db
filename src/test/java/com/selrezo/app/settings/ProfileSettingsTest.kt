/*
 * Edits the profile in settings through SettingsHarness and checks the results on the server. The
 * name and bio are saved, but only when the name is not empty. A photo picked from another
 * activity becomes the avatar.
 */
package com.selrezo.app.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.selrezo.app.StubServer
import com.selrezo.app.viewmodel.SettingsTab
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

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
        // The name field is cleared through its current text, "Анна".
        rule.onNodeWithText("Анна").performTextClearance()
        rule.onNodeWithText("Сохранить").performClick()
        // Saving an empty name is refused with a message.
        app.waitFor("Имя не может быть пустым")
        // Once the field is empty, it is found by its label "Имя".
        rule.onNodeWithText("Имя").performTextInput("Анна Ли")
        rule.onNodeWithText("О себе").performTextInput("Пишу код")
        rule.onNodeWithText("Сохранить").performClick()
        app.waitFor("Сохранено")
        val me = JSONObject(StubServer.call("GET", "/users/me", token = app.user.token).second)
        assertEquals("Анна Ли" to "Пишу код", me.getString("name") to me.getString("bio"))
        // The relaunch must show the saved bio again.
        app.launch(SettingsTab.PROFILE)
        app.waitFor("Пишу код")
    }

    @Test
    fun aPickedPhotoBecomesTheAvatar() {
        val app = SettingsHarness(rule, StubServer.register("Фото")).launch(SettingsTab.PROFILE)
        val file = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "me.png")
        // Writes a 40×30 PNG into the cache directory for the picker to return.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        rule.onNodeWithText("Изменить фото").performClick()
        app.onActivity {
            // The photo button starts an activity for a result. The test takes that request and
            // answers it with the file's URI.
            val picker = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        app.waitFor("Удалить фото")
        val me = JSONObject(StubServer.call("GET", "/users/me", token = app.user.token).second)
        // The PNG is stored as a JPEG data URI, so the app encodes the picked image as JPEG before
        // upload.
        assertTrue(me.getString("avatar").startsWith("data:image/jpeg;base64,"))
    }
}
