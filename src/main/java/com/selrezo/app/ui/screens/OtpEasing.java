/*
 * Supplies a Compose Easing that delegates each fraction to OtpAnimatedKt.roundToStep.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.animation.core.Easing;

public final class OtpEasing implements Easing {
    @Override
    public final float transform(float fraction) {
        return OtpAnimatedKt.roundToStep(fraction);
    }
}
