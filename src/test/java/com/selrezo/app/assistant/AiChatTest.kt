package com.selrezo.app.assistant

import android.app.Application
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.selrezo.app.MainActivity
import com.selrezo.app.StubServer
import com.selrezo.app.data.model.MessageContent
import com.selrezo.app.viewmodel.SelrezoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

/** The AI chat "Сафия" against the stub server's assistant stand-in. */
@RunWith(RobolectricTestRunner::class)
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
        }
    }

    @Test
    fun aMessageGetsTheStandInsReplyAndItsActionRuns() {
        val me = StubServer.register("Аня")
        StubServer.useIn(me)
        app.getSharedPreferences("selrezo_prefs", 0).edit().putString("user_id", me.id).commit()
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
            rule.waitUntil(15_000) { vm.s.chats.any { it.id == "ai" } }
            vm.aiReply("ai", "Включи фонарик")
            until {
                vm.s.chats.first { it.id == "ai" }.messages.any { (it.content as? MessageContent.Text)?.body == "Вы написали: «Включи фонарик»" }
            }
            assertTrue(cameras.getTorchMode("0"))
        }
    }
}
