/*
 * Replays either the orb-mark composable or a status-dot composable with a stored float size, a
 * content object and two masks, once it is given a Composer and boxed changed flags. The
 * constructor used fixes the variant and the runtime type of content: a Modifier for the orb mark,
 * a String for the status dot.
 */
package com.selrezo.app.ui.capsule;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.selrezo.app.ui.components.ComponentsKt;

import kotlin.jvm.functions.Function2;

public final class CapsuleSizeLambda implements Function2 {
    public final float size;
    public final Object content;
    public final int changedMask;
    public final int defaultMask;
    // selects which composable invoke() calls
    public final int variant;

    public CapsuleSizeLambda(float size, Modifier content, int changedMask, int defaultMask) {
        this.variant = 0;
        this.size = size;
        this.content = content;
        this.changedMask = changedMask;
        this.defaultMask = defaultMask;
    }

    /**
     * This overload is told apart from the other by taking content first. The status-dot callee
     * also takes content first, while the orb mark takes size first.
     */
    public CapsuleSizeLambda(String content, float size, int changedMask, int defaultMask) {
        this.variant = 1;
        this.content = content;
        this.size = size;
        this.changedMask = changedMask;
        this.defaultMask = defaultMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        int changed = ((Integer) changedArg).intValue();
        switch (this.variant) {
            // Variant 1 is the only explicit case, and variant 0 reaches the orb mark through
            // default.
            case 1:
                return ComponentsKt.recomposeStatusDot((String) this.content, this.size, this.changedMask, this.defaultMask, (Composer) composerArg, changed);
            default:
                return CapsuleKitKt.recomposeSelrezoOrbMark(this.size, (Modifier) this.content, this.changedMask, this.defaultMask, (Composer) composerArg, changed);
        }
    }
}
