/*
 * Holds a size and two masks and, given a Composer and boxed changed flags, replays the
 * sparkle-badge composable with them.
 */
package com.selrezo.app.ui.components;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/**
 * Always calls recomposeSparkleBadge. The constructor takes the masks first, but the callee takes
 * size first.
 */
public final class ComponentsFloatLambda implements Function2 {
    public final float size;
    public final int changedMask;
    public final int defaultMask;

    public ComponentsFloatLambda(int changedMask, int defaultMask, float size) {
        this.size = size;
        this.changedMask = changedMask;
        this.defaultMask = defaultMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        // A null or non-Integer second argument fails here, before the badge is called.
        int changed = ((Integer) changedArg).intValue();
        return ComponentsKt.recomposeSparkleBadge(this.size, this.changedMask, this.defaultMask, (Composer) composerArg, changed);
    }
}
