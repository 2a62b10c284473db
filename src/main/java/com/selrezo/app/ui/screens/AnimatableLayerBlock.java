/*
 * Wraps one Animatable in a Kotlin Function1 that the screen code hands to Compose as a layer or
 * offset block. The fixed classId picks which OtpAnimatedKt helper runs. The helper gets the
 * stored Animatable together with the receiver that Compose supplies on each call.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.animation.core.Animatable;
import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.unit.Density;

import kotlin.jvm.functions.Function1;

public final class AnimatableLayerBlock implements Function1 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final Animatable state;

    public AnimatableLayerBlock(Animatable state, int classId) {
        this.classId = classId;
        this.state = state;
    }

    @Override
    public final Object invoke(Object receiver) {
        // Only 0, 1 and 2 have their own branch. Every other value, including negatives or 7,
        // falls through to lockBadgeScale.
        switch (this.classId) {
            case 0:
                // Only case 0 treats the receiver as a Density. The other branches cast it to
                // GraphicsLayerScope, so a receiver of the wrong type throws ClassCastException
                // before any helper runs.
                return OtpAnimatedKt.shakeOffset(this.state, (Density) receiver);
            case 1:
                return OtpAnimatedKt.cellScale(this.state, (GraphicsLayerScope) receiver);
            case 2:
                return OtpAnimatedKt.successTileRotation(this.state, (GraphicsLayerScope) receiver);
            default:
                return OtpAnimatedKt.lockBadgeScale(this.state, (GraphicsLayerScope) receiver);
        }
    }
}
