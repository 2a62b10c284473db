package com.selrezo.app.ui.capsule;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class CapsuleArgsLambda implements Function2 {
    public final int first;
    public final int second;
    // selects which composable invoke() calls
    public final int variant;

    /**
     * Only 0 reaches unreadMarkAction. Every other variant value calls unreadMarkRefresh with the
     * same two ints.
     */
    public CapsuleArgsLambda(int first, int second, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int changed = ((Integer) changedArg).intValue();
        switch (this.variant) {
            case 0:
                return CapsuleKitKt.unreadMarkAction(this.first, this.second, composer, changed);
            default:
                return CapsuleKitKt.unreadMarkRefresh(this.first, this.second, composer, changed);
        }
    }
}
