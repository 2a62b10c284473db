package com.selrezo.app.ui.components;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/**
 * Always calls recomposeSparkleBadge. The constructor takes the masks first, but the callee takes
 * weight first.
 */
public final class ComponentsFloatLambda implements Function2 {
    public final float weight;
    public final int changedMask;
    public final int defaultMask;

    public ComponentsFloatLambda(int changedMask, int defaultMask, float weight) {
        this.weight = weight;
        this.changedMask = changedMask;
        this.defaultMask = defaultMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        int changed = ((Integer) changedArg).intValue();
        return ComponentsKt.recomposeSparkleBadge(this.weight, this.changedMask, this.defaultMask, (Composer) composerArg, changed);
    }
}
