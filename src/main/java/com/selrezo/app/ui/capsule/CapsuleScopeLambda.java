/*
 * Holds one target object and, when invoked with a scope, passes both to either a press-scale
 * graphics-layer block or a page-title fade draw routine. The variant decides the callee and so
 * the required types: State with GraphicsLayerScope for 0, ScrollState with ContentDrawScope for
 * any other value.
 */
package com.selrezo.app.ui.capsule;

import androidx.compose.foundation.ScrollState;
import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;

import kotlin.jvm.functions.Function1;

public final class CapsuleScopeLambda implements Function1 {
    public final Object target;
    // selects which function invoke() calls
    public final int variant;

    public CapsuleScopeLambda(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object scope) {
        switch (this.variant) {
            case 0:
                return Pressable.drawPressScale((State) this.target, (GraphicsLayerScope) scope);
            default:
                return CapsuleKitKt.drawPageTitleFade((ScrollState) this.target, (ContentDrawScope) scope);
        }
    }
}
