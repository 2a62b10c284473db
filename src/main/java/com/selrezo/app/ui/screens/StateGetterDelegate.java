/*
 * Reads one captured MutableState through one of four getters: the two in ScreensKt for variants 0
 * and 1, and the two in SettingsCapsuleKt for 2 and any other value.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class StateGetterDelegate implements Function0 {
    // Selects which lambda body this instance runs.
    public final int variant;
    public final MutableState state;

    /**
     * Takes the variant first, and the state is only read when invoke runs.
     */
    public StateGetterDelegate(int variant, MutableState state) {
        this.variant = variant;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                return ScreensKt.readState(state);
            case 1:
                return ScreensKt.readFlagState(state);
            case 2:
                return SettingsCapsuleKt.readCapsuleState(state);
            default:
                return SettingsCapsuleKt.readCapsuleFlag(state);
        }
    }
}
