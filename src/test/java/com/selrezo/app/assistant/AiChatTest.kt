package com.selrezo.app.assistant

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.selrezo.app.MainActivity
import com.selrezo.app.StubServer
import com.selrezo.app.viewmodel.SelrezoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowTextToSpeech

/** The AI chat "Сафия" against the stub server's assistant stand-in, and from it the orb and the HUD (wake word, driving mode). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AiChatTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @After fun resetMain() = Dispatchers.resetMain()

    /** Runs the main looper until [done] holds. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20)
            if (!rule.mainClock.autoAdvance) rule.mainClock.advanceTimeBy(100)
        }
    }

    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun send(text: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithContentDescription("Send").performClick()
    }

    @Test
    fun aMessageGetsTheStandInsReplyAndItsActionsRun() {
        val me = StubServer.register("Аня")
        val bob = StubServer.register("Борис")
        val dm = JSONObject(StubServer.call("POST", "/chats", JSONObject().put("type", "dm").put("memberIds", JSONArray().put(bob.id)), me.token).second).getString("id")
        StubServer.useIn(me)
        // Dispatchers.Main keeps the first test's main-looper handler: give it this test's.
        Dispatchers.setMain(Handler(Looper.getMainLooper()).asCoroutineDispatcher())
        // A back camera with a flash, for the torch the reply asks for.
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics().also {
            shadowOf(it).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        })
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            lateinit var vm: SelrezoViewModel
            sc.onActivity { vm = ViewModelProvider(it)[SelrezoViewModel::class.java] }
            until { shown("Борис") }
            rule.onAllNodesWithText("Сафия")[0].performClick()
            send("Включи фонарик")
            until { shown("Вы написали: «Включи фонарик»") }
            assertTrue(cameras.getTorchMode("0"))
            // The stand-in's open_chat action: the chat with Борис opens.
            send("открой чат Борис")
            until { vm.s.activeChat?.name == "Борис" }
            // Back in the AI chat, its voice button opens the orb, and the orb the HUD, where the
            // wake-word switch starts the voice service.
            vm.openChat(vm.s.chats.first { it.id == "ai" })
            rule.mainClock.autoAdvance = false
            until { shown("Сафия") }
            rule.onNodeWithContentDescription("Голос Сафии").performClick()
            until { shown("HUD") }
            rule.onNodeWithText("HUD").performClick()
            until { shown("Откликаться на «Сафия»") }
            rule.onAllNodes(isToggleable())[0].performClick()
            // Sign-in also started the connection service: the wake switch's start follows it.
            until { generateSequence { shadowOf(app).nextStartedService }.any { it.component?.className == SelrezoVoiceService::class.java.name } }
            // Driving mode (the HUD's second switch): Борис's next message is read aloud once the speech engine is up.
            rule.onAllNodes(isToggleable())[1].performClick()
            StubServer.call("POST", "/chats/$dm/messages", JSONObject().put("type", "text").put("content", "Я подъезжаю"), bob.token)
            until { ShadowTextToSpeech.getLastTextToSpeechInstance() != null }
            val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
            tts.onInitListener.onInit(TextToSpeech.SUCCESS)
            until { tts.lastSpokenText == "Борис: Я подъезжаю" }
        }
    }

    @Test
    fun aPhotoTakenWhileTheAppWasRecreatedIsStillAskedAbout() {
        StubServer.useIn(StubServer.register("Аня"))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            // The HUD's animations never let Compose idle: its clock is advanced by hand.
            rule.mainClock.autoAdvance = false
            sc.onActivity { ViewModelProvider(it)[SelrezoViewModel::class.java].openAssistant(2) }
            until { shown("КАМЕРА") }
            rule.onNodeWithText("КАМЕРА").performClick()
            lateinit var shot: ShadowActivity.IntentForResult
            sc.onActivity { shot = shadowOf(it).nextStartedActivityForResult }
            // The camera writes its photo while the system recreates the app's activity.
            val photo = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            app.contentResolver.openOutputStream(photo)!!.use {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            sc.recreate()
            sc.onActivity { it.activityResultRegistry.dispatchResult(shot.requestCode, Activity.RESULT_OK, null) }
            until { VoiceBus.status.value.startsWith("Фото получено") }
        }
    }
}
