/*
 * Forwards one stored modifier and its two masks to one of three backdrop composables whenever it
 * is invoked with a Composer and boxed changed flags. The caller supplies the variant directly to
 * the constructor, and no value is checked.
 */
package com.selrezo.app.ui.capsule;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.selrezo.app.ui.components.ComponentsKt;
import com.selrezo.app.ui.screens.SelrezoHudKt;

import kotlin.jvm.functions.Function2;

public final class CapsuleModifierLambda implements Function2 {
    public final Modifier modifier;
    public final int changedMask;
    public final int defaultMask;
    // selects which composable invoke() calls
    public final int variant;

    public CapsuleModifierLambda(Modifier modifier, int changedMask, int defaultMask, int variant) {
        this.variant = variant;
        this.modifier = modifier;
        this.changedMask = changedMask;
        this.defaultMask = defaultMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        // The composer cast runs before the switch, so a wrongly typed first argument fails for
        // every variant.
        Composer composer = (Composer) composerArg;
        int changed = ((Integer) changedArg).intValue();
        // 0 draws the aurora backdrop and 1 the animated mesh background. Any other value,
        // negatives included, draws the HUD backdrop.
        switch (this.variant) {
            case 0:
                return CapsuleKitKt.recomposeAuroraBackdrop(this.modifier, this.changedMask, this.defaultMask, composer, changed);
            case 1:
                return ComponentsKt.recomposeAnimatedMeshBg(this.modifier, this.changedMask, this.defaultMask, composer, changed);
            default:
                return SelrezoHudKt.renderHudBackdrop(this.modifier, this.changedMask, this.defaultMask, composer, changed);
        }
    }
}
