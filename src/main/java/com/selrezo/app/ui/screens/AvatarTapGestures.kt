/*
 * Turns double taps into zoom changes on scale and offset states owned by the caller; detect hands
 * onTap to Compose's tap detector, which keeps listening until its pointer input scope is
 * cancelled.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// Double tap toggles the avatar between its normal size and a 2.5x zoom.
private class AvatarTapGestures(
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>,
) {
    suspend fun detect(scope: PointerInputScope) = scope.detectTapGestures(
        onDoubleTap = { tap -> onTap(scale, offset, tap) }
    )

    fun onTap(
        scale: MutableFloatState,
        offset: MutableState<Offset>,
        @Suppress("UNUSED_PARAMETER") tap: Offset,
    ) {
        // Any zoom above 1x counts as zoomed and is undone, including one left by a pinch such as
        // 1.3x.
        if (scale.floatValue > 1f) {
            scale.floatValue = 1f
            // Offset is cleared together with the zoom, so the avatar returns to its unpanned
            // place.
            offset.value = Offset.Zero
        } else {
            // The tap position plays no part; zooming in always sets exactly 2.5x.
            scale.floatValue = 2.5f
        }
    }
}
