/*
 * Applies pinch and drag gestures to scale and offset states owned by the caller; detect forwards
 * each gesture event to onTransform, which multiplies in the zoom and adds the pan.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// Pinch zoom (clamped to 1x..5x) and pan; the pan is reset once the zoom is back at 1x.
private class AvatarTransformGestures(
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>,
) {
    suspend fun detect(scope: PointerInputScope) = scope.detectTransformGestures(
        onGesture = { centroid, pan, zoom, rotation ->
            onTransform(scale, offset, centroid, pan, zoom, rotation)
        }
    )

    fun onTransform(
        scale: MutableFloatState,
        offset: MutableState<Offset>,
        @Suppress("UNUSED_PARAMETER") centroid: Offset,
        pan: Offset,
        zoom: Float,
        @Suppress("UNUSED_PARAMETER") rotation: Float,
    ) {
        // zoom is a per-event factor, so it multiplies: scale 4 with zoom 1.5 gives 6, clamped to
        // 5; scale 1.2 with zoom 0.5 gives 0.6, clamped to 1.
        scale.floatValue = (scale.floatValue * zoom).coerceIn(1f, 5f)
        // This tests the scale just written, so a pinch that lands on 1x discards the pan in that
        // same event; centroid and rotation are not used.
        offset.value =
            if (scale.floatValue == 1f) Offset.Zero else offset.value + pan
    }
}
