/*
 * Wraps one boolean as a Function1 over a scope and forwards it to either an aurora-glow draw
 * routine or a call-overlay disposable effect. The variant set at construction decides both the
 * callee and the scope type invoke() must receive: DrawScope for 0, DisposableEffectScope for any
 * other value.
 */
package com.selrezo.app.ui.capsule;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;

import com.selrezo.app.ui.screens.ScreensKt;

import kotlin.jvm.functions.Function1;

public final class CapsuleDrawLambda implements Function1 {
    public final boolean flag;
    // selects which function invoke() calls
    public final int variant;

    public CapsuleDrawLambda(boolean flag, int variant) {
        this.variant = variant;
        this.flag = flag;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object scope) {
        switch (this.variant) {
            case 0:
                return CapsuleKitKt.drawAuroraGlow(this.flag, (DrawScope) scope);
            default:
                return ScreensKt.callOverlayEffect(this.flag, (DisposableEffectScope) scope);
        }
    }
}
