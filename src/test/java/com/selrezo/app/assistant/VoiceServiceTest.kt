package com.selrezo.app.assistant

import android.Manifest
import android.app.Application
import android.content.Intent
import android.media.AudioRecord
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.selrezo.app.StubServer
import java.io.File
import java.time.Duration
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class VoiceServiceTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Runs the main looper until [done] holds. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: ${VoiceBus.phase.value} ${VoiceBus.status.value}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20)
        }
    }

    @After fun resetMain() = Dispatchers.resetMain()

    private fun spoken() = ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSpokenText }

    @Test
    fun aSpokenPhraseGoesToTheServerAndTheReplyIsSpoken() {
        StubServer.useIn(StubServer.register("Ада"))
        // Dispatchers.Main keeps the first test's main-looper handler: give it this test's.
        Dispatchers.setMain(Handler(Looper.getMainLooper()).asCoroutineDispatcher())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Wake word on, its model already downloaded: the service keeps running between turns.
        File(app.filesDir, "vosk-model-small-ru").mkdirs()
        File(app.filesDir, "vosk-model-small-ru/.ready").writeText("test")
        app.getSharedPreferences("selrezo_prefs", 0).edit().putBoolean(SelrezoVoiceService.PREF_WAKE, true).commit()
        // Once Selrezo listens, the microphone hears 0.6 s of a loud tone, then silence; each read
        // takes its real time.
        var read = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(a: ShortArray, off: Int, n: Int, blocking: Boolean): Int {
                Thread.sleep(n / 16L)
                val listening = VoiceBus.phase.value == SelrezoPhase.LISTENING
                for (i in 0 until n) a[off + i] = if (listening && read < 9_600) (3000 * sin(i * 0.3)).toInt().toShort() else 0
                if (listening) read += n
                return n
            }
        })
        val svc = Robolectric.buildService(SelrezoVoiceService::class.java,
            Intent().setAction(SelrezoVoiceService.ACTION_LISTEN)).create().startCommand(0, 1)
        // The reply waits for the speech engine to start, then it is spoken.
        until { ShadowTextToSpeech.getLastTextToSpeechInstance() != null }
        assertNull(spoken())
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        until { spoken() != null }
        // The stand-in answers with the size of the WAV it received: 44 header bytes + 16-bit PCM.
        val reply = spoken()!!
        assertTrue(reply, Regex("Услышала: «голосовое сообщение [\\d.]+ с \\(\\d+ байт\\)»").matches(reply))
        assertEquals(reply, VoiceBus.lastReply.value)
        // The notification's "off" button turns the wake word off and ends the service.
        svc.withIntent(Intent().setAction(SelrezoVoiceService.ACTION_STOP)).startCommand(0, 2)
        assertTrue(shadowOf(svc.get()).isStoppedBySelf)
        assertEquals(false, SelrezoVoiceService.wakeEnabled(app))
        svc.destroy()
        assertEquals(SelrezoPhase.OFF, VoiceBus.phase.value)
    }

    @Test
    fun aReplyCutShortLeavesNoTempFileAndSilencesTheSpectrum() {
        Dispatchers.setMain(Handler(Looper.getMainLooper()).asCoroutineDispatcher())
        // The server's reply audio would play for a minute.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val mp3s = { app.cacheDir.listFiles { f -> f.name.endsWith(".mp3") }!!.toList() }
        val playing = CoroutineScope(Dispatchers.Main).launch { SelrezoVoiceClient(app).play(Base64.encodeToString(ByteArray(64), Base64.DEFAULT)) }
        until { mp3s().isNotEmpty() }
        VoiceBus.spectrum(FloatArray(32) { 1f })
        // The user talks over the reply: the playing coroutine is cancelled.
        playing.cancel()
        until { playing.isCompleted }
        assertEquals(emptyList<File>(), mp3s())
        assertTrue(VoiceBus.spectrum.value.all { it == 0f })
    }

    @Test
    fun aMicrophoneThatOnlyReturnsErrorsStillEndsThePhraseAtItsCap() {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(a: ShortArray, off: Int, n: Int, blocking: Boolean) = AudioRecord.ERROR_DEAD_OBJECT
        })
        assertNull(runBlocking { withTimeout(5_000) { VoiceRecorder.recordPhrase(app.cacheDir, maxMs = 300) } })
    }
}
