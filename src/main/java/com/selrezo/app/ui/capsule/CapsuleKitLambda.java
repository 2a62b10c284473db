/*
 * Stores a label, a modifier and two masks. When invoked with a Composer and boxed changed flags,
 * it replays either a section-label composable or an OTP success-tile update. Both callees take
 * their arguments in the same order: label, changed mask, modifier, default mask.
 */
package com.selrezo.app.ui.capsule;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.selrezo.app.ui.screens.OtpAnimatedKt;

import kotlin.jvm.functions.Function2;

public final class CapsuleKitLambda implements Function2 {
    public final String label;
    public final Modifier modifier;
    public final int changedMask;
    public final int defaultMask;
    // selects which composable invoke() calls
    public final int variant;

    /**
     * The two constructors are told apart only by parameter order. Label, modifier, mask gives
     * variant 0, and label, mask, modifier gives variant 1.
     */
    public CapsuleKitLambda(String label, Modifier modifier, int changedMask, int defaultMask) {
        this.variant = 0;
        this.label = label;
        this.modifier = modifier;
        this.changedMask = changedMask;
        this.defaultMask = defaultMask;
    }

    public CapsuleKitLambda(String label, int changedMask, Modifier modifier, int defaultMask) {
        this.variant = 1;
        this.label = label;
        this.changedMask = changedMask;
        this.modifier = modifier;
        this.defaultMask = defaultMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        int changed = ((Integer) changedArg).intValue();
        // Only variant 1 goes to the OTP tile. Variant 0 reaches the section label through
        // default.
        switch (this.variant) {
            case 1:
                return OtpAnimatedKt.successTileUpdate(this.label, this.changedMask, this.modifier, this.defaultMask, (Composer) composerArg, changed);
            default:
                return CapsuleKitKt.recomposeCapSectionLabel(this.label, this.changedMask, this.modifier, this.defaultMask, (Composer) composerArg, changed);
        }
    }
}
