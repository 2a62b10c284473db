package com.selrezo.app.ui.screens;

import androidx.compose.animation.core.Animatable;
import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.unit.Density;

import kotlin.jvm.functions.Function1;

public final class AnimatableLayerBlock implements Function1 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final Animatable state;

    /**
     * classId 0 expects invoke to receive a Density. Every other value expects a
     * GraphicsLayerScope. A receiver of the wrong type fails at the cast.
     */
    public AnimatableLayerBlock(Animatable animatable, int i) {
        this.classId = i;
        this.state = animatable;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                return OtpAnimatedKt.shakeOffset(this.state, (Density) obj);
            case 1:
                return OtpAnimatedKt.cellScale(this.state, (GraphicsLayerScope) obj);
            case 2:
                return OtpAnimatedKt.successTileRotation(this.state, (GraphicsLayerScope) obj);
            default:
                return OtpAnimatedKt.lockBadgeScale(this.state, (GraphicsLayerScope) obj);
        }
    }
}
