/*
 * Stores a count, a color held as a long, a label and a changed mask, then replays the status-dots
 * composable with them when invoked with a Composer and boxed changed flags.
 */
package com.selrezo.app.ui.components;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/**
 * Always calls recomposeStatusDots. The callee takes count, color, label, which differs from the
 * constructor's order.
 */
public final class ComponentsLongLambda implements Function2 {
    public final long color;
    public final int count;
    public final String label;
    public final int changedMask;

    public ComponentsLongLambda(int count, int changedMask, long color, String label) {
        this.count = count;
        this.color = color;
        this.label = label;
        this.changedMask = changedMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        int changed = ((Integer) changedArg).intValue();
        // No default mask is stored or passed here; the callee gets only the stored mask and the
        // invoke-time flags.
        return ComponentsKt.recomposeStatusDots(this.count, this.color, this.label, this.changedMask, (Composer) composerArg, changed);
    }
}
