/*
 * Takes one camera photo, sends its URI paired with the question extra to a process-wide shared
 * flow, then finishes. On first creation it either shoots at once or asks for the camera
 * permission first. The permission and capture outcomes arrive through the two registered
 * launchers. The companion's onAskCamResult either shoots or finishes, and onTakeResult emits only
 * after a successful capture with a known URI. The target URI survives recreation through the
 * saved state.
 */
package com.selrezo.app.assistant

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Kamera uchun alohida, yengil oyna: surat olinadi va uning URI'si savol bilan
 * birga [result] oqimiga uzatiladi.
 */
class LookActivity : ComponentActivity() {
    private lateinit var uri: Uri

    /**
     * Both launchers are registered in field initializers, before the activity reaches STARTED, as
     * the activity-result API requires.
     */
    private val takeLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture(), LookActivityCallback(this, 0))

    private val askCam =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), LookActivityCallback(this, 1))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tiklanganda saqlangan URI qaytariladi, kamera qayta ochilmaydi.
        savedInstanceState?.getString("uri")?.let { uri = Uri.parse(it) }
        if (savedInstanceState == null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                shoot()
            } else {
                askCam.launch(Manifest.permission.CAMERA)
            }
        }
    }

    private val question get() = intent.getStringExtra(EXTRA_Q).orEmpty()

    private fun shoot() {
        // The photo goes to a timestamped file under cacheDir/photos. The authority must match a
        // FileProvider declared for this package.
        val dir = File(cacheDir, "photos").apply { mkdirs() }
        uri = FileProvider.getUriForFile(
            this,
            "$packageName.fileprovider",
            File(dir, "selrezo-look-${System.currentTimeMillis()}.jpg"))
        // If no camera activity can be launched, the activity finishes without emitting anything.
        runCatching { takeLauncher.launch(uri) }.onFailure { finish() }
    }

    override fun onSaveInstanceState(out: Bundle) {
        super.onSaveInstanceState(out)
        // uri is still unset while the permission request is pending, so nothing is saved in that
        // case.
        if (::uri.isInitialized) out.putString("uri", uri.toString())
    }

    companion object {
        /** Olingan surat URI'si va savol shu oqimga chiqariladi. */
        val result = MutableSharedFlow<Pair<Uri, String>>(extraBufferCapacity = 2)
        const val EXTRA_Q = "question"

        @JvmStatic fun onTakeResult(activity: LookActivity, ok: Boolean) = with(activity) {
            // tryEmit never suspends. With no replay, an emission made while nothing is subscribed
            // is lost, and it returns false once the two-slot buffer is full. In every case the
            // activity finishes, including when ok is false after a cancelled capture.
            if (ok && ::uri.isInitialized) result.tryEmit(uri to question)
            finish()
        }

        @JvmStatic fun onAskCamResult(activity: LookActivity, granted: Boolean) =
            if (granted) activity.shoot() else activity.finish()
    }
}
