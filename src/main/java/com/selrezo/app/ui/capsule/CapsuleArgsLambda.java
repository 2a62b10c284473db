/*
 * Wraps two stored ints as a Function2 that, given a Composer and a boxed int, calls one of two
 * unread-mark composables in CapsuleKitKt. The variant fixed at construction picks the callee, and
 * the stored count and mask pass through unchanged.
 */
package com.selrezo.app.ui.capsule;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class CapsuleArgsLambda implements Function2 {
    public final int count;
    public final int changedMask;
    // selects which composable invoke() calls
    public final int variant;

    /**
     * Only 0 reaches recomposeUnreadMark. Every other variant value calls recomposeMutedUnreadMark with the
     * same two ints.
     */
    public CapsuleArgsLambda(int count, int changedMask, int variant) {
        this.variant = variant;
        this.count = count;
        this.changedMask = changedMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        // The second argument must be a non-null Integer. A null throws NullPointerException on
        // unboxing, and any other type throws ClassCastException.
        int changed = ((Integer) changedArg).intValue();
        switch (this.variant) {
            case 0:
                return CapsuleKitKt.recomposeUnreadMark(this.count, this.changedMask, composer, changed);
            default:
                return CapsuleKitKt.recomposeMutedUnreadMark(this.count, this.changedMask, composer, changed);
        }
    }
}
