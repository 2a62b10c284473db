/*
 * Tests two paths by which the assistant reaches the phone: actions posted on VoiceBus, and the
 * wake-word switch that starts and stops SelrezoVoiceService. Each test calls launch first. It
 * clears the static view-model factory and points Dispatchers.Main at this test's main looper, so
 * the activity it starts gets this test's Application and dispatcher. Actions are JSON strings
 * with an "op" field. Their effects are read back from Robolectric shadows: the audio stream
 * volume and the queue of started activities and services.
 */
package com.selrezo.app.assistant

import android.app.Application
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.AlarmClock
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.selrezo.app.MainActivity
import com.selrezo.app.viewmodel.SelrezoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AssistantActionsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Run this before anything else in a test: the reset has to happen before the activity asks
     * for its view model.
     */
    private fun launch(): ActivityScenario<MainActivity> {
        // The default view-model factory is a static that keeps the first test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // Dispatchers.Main keeps the first test's main-looper handler: give it this test's.
        Dispatchers.setMain(Handler(Looper.getMainLooper()).asCoroutineDispatcher())
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Undoes launch's setMain, so the next test's setMain starts from the default Main dispatcher.
     */
    @After fun resetMain() = Dispatchers.resetMain()

    @Test
    fun phoneActionsFromRepliesRun() {
        launch().use {
            // Lets the new activity compose and settle before any action is posted on VoiceBus.
            rule.waitForIdle()
            // A setting changed: the media volume.
            val am = app.getSystemService(AudioManager::class.java)!!
            VoiceBus.action("""{"op":"volume","level":20}""")
            // Polls rather than asserts, because the volume change may land after action returns;
            // level 20 is expected to end as stream index 3.
            rule.waitUntil { am.getStreamVolume(AudioManager.STREAM_MUSIC) == 3 }
            // An intent started: the clock app's timer.
            VoiceBus.action("""{"op":"timer","sec":90}""")
            rule.waitForIdle()
            // nextStartedActivity removes the intent from the shadow's queue, so each call sees
            // the next start in order.
            val timer = shadowOf(app).nextStartedActivity
            assertEquals(AlarmClock.ACTION_SET_TIMER, timer.action)
            assertEquals(90, timer.getIntExtra(AlarmClock.EXTRA_LENGTH, 0))
        }
    }

    @Test
    fun theWakeSwitchStartsAndStopsTheVoiceService() {
        launch().use { sc ->
            lateinit var vm: SelrezoViewModel
            sc.onActivity { vm = ViewModelProvider(it)[SelrezoViewModel::class.java] }
            // Turning the switch on must both start the service and save the wake flag that
            // wakeEnabled reads.
            vm.setSelrezoWake(true)
            assertEquals(SelrezoVoiceService::class.java.name, shadowOf(app).nextStartedService.component?.className)
            assertEquals(true, SelrezoVoiceService.wakeEnabled(app))
            // A real service instance is created so that the stop request sent next has a running
            // service to reach; it is destroyed at the end.
            val svc = Robolectric.buildService(SelrezoVoiceService::class.java).create()
            vm.setSelrezoWake(false)
            // The start intent was already taken from the queue above, so this read sees only the
            // stop request.
            assertEquals(SelrezoVoiceService.ACTION_STOP, shadowOf(app).nextStartedService.action)
            assertEquals(false, SelrezoVoiceService.wakeEnabled(app))
            svc.destroy()
        }
    }
}
