/*
 * Hosts the Compose UI and passes call-related activity events to a shared view model. The
 * composable tree and the callVm property both get SelrezoViewModel from this activity's
 * view-model store under the default key, so they resolve to the same instance and share its
 * state. Launch and re-delivered intents go to handleCallIntent, and onStart and onStop set the
 * process-wide AppState.foreground flag. Entering and leaving picture-in-picture is mirrored into
 * the view model's inPip value.
 */
package com.selrezo.app

import android.app.PictureInPictureParams
import android.content.Intent
import android.content.res.Configuration
import androidx.activity.viewModels
import com.selrezo.app.service.AppState
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selrezo.app.ui.screens.Navigation
import com.selrezo.app.ui.theme.SelrezoTheme
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.ThemeMode

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val vm: SelrezoViewModel = viewModel()
            val st by vm.state.collectAsState()
            // SYSTEM follows the night-mode bits of the current configuration, while DARK and
            // LIGHT ignore them.
            val dark = when (st.themeMode) {
                ThemeMode.DARK -> true
                ThemeMode.LIGHT -> false
                ThemeMode.SYSTEM -> isSystemDark()
            }
            // The root surface gives every screen the theme's background and its text colour (onBackground).
            SelrezoTheme(darkTheme = dark) {
                Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) { Navigation(vm) }
            }
        }
        // Handles the intent that started the activity; later intents to this existing instance
        // come through onNewIntent instead.
        callVm.handleCallIntent(intent)
    }

    // ── Calls: notification intents, picture-in-picture, foreground flag for the background service ──
    private val callVm: SelrezoViewModel by viewModels()

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        callVm.handleCallIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // AppState.foreground is true only between onStart and onStop, that is, while the activity
        // is visible.
        AppState.foreground = true
    }

    override fun onStop() {
        AppState.foreground = false
        super.onStop()
    }

    /** Leaving the app during a call keeps it on screen in picture-in-picture. */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Picture-in-picture is requested only while the view model's call value is non-null, and
        // runCatching discards any exception from the request.
        if (callVm.s.call != null) runCatching { enterPictureInPictureMode(PictureInPictureParams.Builder().build()) }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        callVm.inPip.value = isInPictureInPictureMode
    }
}

/** Tizim tungi rejimdami — joriy konfiguratsiyaning uiMode qiymatidan aniqlanadi. */
@Composable
private fun isSystemDark(): Boolean =
    (LocalContext.current.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
        Configuration.UI_MODE_NIGHT_YES
