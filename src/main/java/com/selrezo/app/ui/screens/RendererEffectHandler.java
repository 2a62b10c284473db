/*
 * Holds a WebRTC SurfaceViewRenderer for two Compose hooks. One frees it when a DisposableEffect
 * leaves composition, and the other builds its view from a Context. classId picks which hook runs.
 */
package com.selrezo.app.ui.screens;

import android.content.Context;

import androidx.compose.runtime.DisposableEffectScope;

import kotlin.jvm.functions.Function1;

import org.webrtc.SurfaceViewRenderer;

public final class RendererEffectHandler implements Function1 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final SurfaceViewRenderer renderer;

    public RendererEffectHandler(SurfaceViewRenderer renderer, int classId) {
        this.classId = classId;
        this.renderer = renderer;
    }

    @Override
    public final Object invoke(Object value) {
        // The incoming argument changes type with classId. Case 0 expects a DisposableEffectScope,
        // and every other value expects a Context. Passing the wrong kind throws
        // ClassCastException.
        switch (this.classId) {
            case 0:
                return CallLayerKt.releaseRendererOnDispose(this.renderer, (DisposableEffectScope) value);
            default:
                return CallLayerKt.createRendererView(this.renderer, (Context) value);
        }
    }
}
