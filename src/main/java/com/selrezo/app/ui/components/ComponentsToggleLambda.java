package com.selrezo.app.ui.components;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Always calls recomposeSelrezoToggle with the stored flag and callback. The changed flags from
 * invoke() go last, after the stored mask.
 */
public final class ComponentsToggleLambda implements Function2 {
    public final boolean enabled;
    public final Function0 onClick;
    public final int changedMask;

    public ComponentsToggleLambda(boolean enabled, int changedMask, Function0 onClick) {
        this.enabled = enabled;
        this.onClick = onClick;
        this.changedMask = changedMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        int changed = ((Integer) changedArg).intValue();
        return ComponentsKt.recomposeSelrezoToggle(this.enabled, this.onClick, this.changedMask, (Composer) composerArg, changed);
    }
}
