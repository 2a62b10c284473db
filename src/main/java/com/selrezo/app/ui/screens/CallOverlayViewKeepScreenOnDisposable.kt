/*
 * Effect cleanup that clears keepScreenOn on the given view when disposed.
 */
package com.selrezo.app.ui.screens

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

class CallOverlayViewKeepScreenOnDisposable(private val callView: View) : DisposableEffectResult {

    override fun dispose() {
        callView.keepScreenOn = false
    }
}
