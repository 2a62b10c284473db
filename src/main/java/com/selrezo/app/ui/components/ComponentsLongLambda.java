package com.selrezo.app.ui.components;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/**
 * Always calls recomposeStatusDots. The callee takes count, spacing, label, which differs from the
 * constructor's order.
 */
public final class ComponentsLongLambda implements Function2 {
    public final long spacing;
    public final int count;
    public final String label;
    public final int changedMask;

    public ComponentsLongLambda(int count, int changedMask, long spacing, String label) {
        this.count = count;
        this.spacing = spacing;
        this.label = label;
        this.changedMask = changedMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        int changed = ((Integer) changedArg).intValue();
        return ComponentsKt.recomposeStatusDots(this.count, this.spacing, this.label, this.changedMask, (Composer) composerArg, changed);
    }
}
