/*
 * Wraps a Context in a no-argument action and runs one of three handlers on it: the invite share
 * for variant 0, ScreensKt.onOpenClick for 1, and SettingsCapsuleKt.onCapsuleOpenClick for any
 * other value.
 */
package com.selrezo.app.ui.screens;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class ContextActionDelegate implements Function0 {
    // Selects which lambda body this instance runs.
    public final int variant;
    public final Context context;

    public ContextActionDelegate(Context context, int variant) {
        this.variant = variant;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                return ShareInviteAction.shareAppInvite(context);
            case 1:
                return ScreensKt.onOpenClick(context);
            default:
                return SettingsCapsuleKt.onCapsuleOpenClick(context);
        }
    }
}
