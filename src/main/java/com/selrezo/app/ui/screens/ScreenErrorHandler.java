/*
 * Adapts a Google Play services task failure into a call on a captured Function1: kind 0 reports a
 * region detection failure and any other kind a country detection failure, each handler getting
 * the function and the exception.
 */
package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function1;

/** Task failure listener forwarding the exception together with a callback. */
public final class ScreenErrorHandler implements com.google.android.gms.tasks.OnFailureListener {

    public final int kind;

    public final Function1 function;

    public ScreenErrorHandler(Function1 function, int kind) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public final void onFailure(Exception exception) {
        switch (kind) {
            case 0: {
                ScreensKt.onRegionDetectionFailed(function, exception);
                return;
            }
            default: {
                ScreensKt.onCountryDetectionFailed(function, exception);
                return;
            }
        }
    }
}
