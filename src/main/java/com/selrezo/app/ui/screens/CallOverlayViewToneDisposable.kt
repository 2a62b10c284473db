/*
 * Effect cleanup that stops and then releases an optional ToneGenerator. runCatching swallows any
 * exception from either call, and a null generator is skipped.
 */
package com.selrezo.app.ui.screens

import android.media.ToneGenerator
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class CallOverlayViewToneDisposable(private val scope: DisposableEffectScope, private val tg: ToneGenerator?) : DisposableEffectResult {

    override fun dispose() {
        scope.runCatching {
            tg?.stopTone()
            tg?.release()
        }
    }
}
