/*
 * Carries only a changed mask and a variant, for composables that need no other arguments: typing
 * dots, the help tab content or a section divider. Invoking it with a Composer and boxed changed
 * flags calls the one the variant names.
 */
package com.selrezo.app.ui.components;

import androidx.compose.runtime.Composer;

import com.selrezo.app.ui.screens.ScreensKt;

import kotlin.jvm.functions.Function2;

public final class ComponentsIntLambda implements Function2 {
    public final int changedMask;
    // selects which composable invoke() calls
    public final int variant;

    public ComponentsIntLambda(int changedMask, int variant) {
        this.variant = variant;
        this.changedMask = changedMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int changed = ((Integer) changedArg).intValue();
        // 0 and 1 are matched exactly. Every other value, negatives included, draws the section
        // divider.
        switch (this.variant) {
            case 0:
                return ComponentsKt.recomposeTypingDots(this.changedMask, composer, changed);
            case 1:
                return ScreensKt.helpTabContent(this.changedMask, composer, changed);
            default:
                return ScreensKt.sectionDivider(this.changedMask, composer, changed);
        }
    }
}
