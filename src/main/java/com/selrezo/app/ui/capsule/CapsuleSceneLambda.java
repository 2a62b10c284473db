/*
 * Packs up to three arguments plus two masks so that one of four composables can be replayed with
 * a Composer and changed flags: a capsule pill, the orb screen, a HUD stat or a call-history row.
 * The generic constructor takes the variant from the caller and depends on it matching the slot
 * types. A mismatch shows up only as a ClassCastException inside invoke(). The second constructor
 * fixes variant 1 for the orb screen.
 */
package com.selrezo.app.ui.capsule;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;

import com.selrezo.app.data.api.CallHistoryDto;
import com.selrezo.app.ui.screens.SelrezoOrbScreenKt;
import com.selrezo.app.ui.screens.ScreensKt;
import com.selrezo.app.viewmodel.SelrezoViewModel;
import com.selrezo.app.viewmodel.UiState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class CapsuleSceneLambda implements Function2 {
    public final Object first;
    public final Object second;
    /**
     * Although it is named action, this slot holds a String for variant 2. For variant 3 it holds
     * the row's first Function0. It is typed Object so that every variant can share it.
     */
    public final Object action;
    public final int changedMask;
    public final int defaultMask;
    // selects which composable invoke() calls
    public final int variant;

    /**
     * Parameters arrive as first, action, second, which is the order each callee in invoke() takes
     * them.
     */
    public CapsuleSceneLambda(Object first, Object action, Object second, int changedMask, int defaultMask, int variant) {
        this.variant = variant;
        this.first = first;
        this.action = action;
        this.second = second;
        this.changedMask = changedMask;
        this.defaultMask = defaultMask;
    }

    public CapsuleSceneLambda(SelrezoViewModel first, UiState second, Function0 action, int changedMask, int defaultMask) {
        this.variant = 1;
        this.first = first;
        this.second = second;
        this.action = action;
        this.changedMask = changedMask;
        this.defaultMask = defaultMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        int changed = ((Integer) changedArg).intValue();
        // Slot types per case are: 0 Modifier, Function0, Function3; 2 String, String,
        // Alignment.Horizontal; default CallHistoryDto, Function0, Function0. Any value above 2 or
        // below 0 becomes a call-history row.
        switch (this.variant) {
            case 0:
                return CapsuleKitKt.recomposeCapsulePill((Modifier) this.first, (Function0) this.action, (Function3) this.second, this.changedMask, this.defaultMask, (Composer) composerArg, changed);
            case 1:
                return SelrezoOrbScreenKt.replaySelrezoOrbScreen((SelrezoViewModel) this.first, (UiState) this.second, (Function0) this.action, this.changedMask, this.defaultMask, (Composer) composerArg, changed);
            case 2:
                return SelrezoOrbScreenKt.replayHudStat((String) this.first, (String) this.action, (Alignment.Horizontal) this.second, this.changedMask, this.defaultMask, (Composer) composerArg, changed);
            default:
                return ScreensKt.callHistoryRow((CallHistoryDto) this.first, (Function0) this.action, (Function0) this.second, this.changedMask, this.defaultMask, (Composer) composerArg, changed);
        }
    }
}
