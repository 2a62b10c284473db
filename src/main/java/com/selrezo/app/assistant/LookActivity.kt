package com.selrezo.app.assistant

import I.c_2
import android.Manifest
import android.net.Uri
import android.os.Bundle
import androidx.core.content.FileProvider
import androidx.fragment.app.V_2
import c.p_2
import java.io.File
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Kamera uchun alohida, yengil oyna: surat olinadi va uning URI'si savol bilan
 * birga [result] oqimiga uzatiladi.
 */
class LookActivity : p_2() {
    private lateinit var uri: Uri

    private val takeLauncher =
        registerForActivityResult(V_2(7)) { ok ->
            if (ok && ::uri.isInitialized) result.tryEmit(uri to question)
            finish()
        }

    private val askCam =
        registerForActivityResult(V_2(5)) { granted ->
            if (granted) shoot() else finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tiklanganda saqlangan URI qaytariladi, kamera qayta ochilmaydi.
        savedInstanceState?.getString("uri")?.let { uri = Uri.parse(it) }
        // Only a fresh start asks for the camera or shoots; a restored instance just waits for the
        // pending result.
        if (savedInstanceState == null) {
            if (c_2.checkSelfPermission(this, Manifest.permission.CAMERA) == 0) {
                shoot()
            } else {
                askCam.a(Manifest.permission.CAMERA)
            }
        }
    }

    /**
     * A missing extra gives an empty question.
     */
    private val question get() = intent.getStringExtra(EXTRA_Q).orEmpty()

    private fun shoot() {
        val dir = File(cacheDir, "photos").apply { mkdirs() }
        uri = FileProvider.getUriForFile(
            this,
            "$packageName.fileprovider",
            File(dir, "selrezo-look-${System.currentTimeMillis()}.jpg"))
        // If the launch fails, the activity closes instead of staying open and empty.
        runCatching { takeLauncher.a(uri) }.onFailure { finish() }
    }

    override fun onSaveInstanceState(out: Bundle) {
        super.onSaveInstanceState(out)
        // Keeps the file URI across recreation so the result still points at the photo being
        // taken.
        if (::uri.isInitialized) out.putString("uri", uri.toString())
    }

    companion object {
        /** Olingan surat URI'si va savol shu oqimga chiqariladi. */
        val result = MutableSharedFlow<Pair<Uri, String>>(extraBufferCapacity = 2)
        const val EXTRA_Q = "question"
    }
}
