package com.selrezo.app.ui.screens;

import android.location.Location;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Forwards a result to the wrapped callback through a helper picked by classId: 0 expects a
 * Map.Entry, 1 a String, any other value a Location.
 */
public final class ResultForwarder implements Function1 {
    public final int classId;
    public final Function1 callback;

    public ResultForwarder(Function1 function1, int i) {
        this.classId = i;
        this.callback = function1;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must match classId, or the cast throws.
        switch (this.classId) {
            case 0:
                return MemberCardActions.rankOfEntry(this.callback, (Map.Entry) obj);
            case 1:
                return OtpAnimatedKt.keepOtpDigits(this.callback, (String) obj);
            default:
                return ScreensKt.forwardLocation(this.callback, (Location) obj);
        }
    }
}
