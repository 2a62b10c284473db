/*
 * Single-argument callback that hands its result, with a captured callback, to a handler picked by
 * classId: 0 takes a map entry, 1 a string, any other value a Location.
 */
package com.selrezo.app.ui.screens;

import android.location.Location;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class ResultForwarder implements Function1 {
    public final int classId;
    public final Function1 callback;

    public ResultForwarder(Function1 callback, int classId) {
        this.classId = classId;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object result) {
        switch (this.classId) {
            case 0:
                return MemberCardActions.rankOfEntry(this.callback, (Map.Entry) result);
            case 1:
                return OtpAnimatedKt.keepOtpDigits(this.callback, (String) result);
            default:
                // Any classId other than 0 or 1 lands here, so the result must be a Location.
                return ScreensKt.forwardLocation(this.callback, (Location) result);
        }
    }
}
