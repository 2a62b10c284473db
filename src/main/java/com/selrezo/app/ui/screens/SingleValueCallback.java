/*
 * Binds one captured target of varying type to a one-argument callback, with kind deciding how the
 * target is cast and which function receives it along with the argument.
 */
package com.selrezo.app.ui.screens;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.lazy.grid.LazyGridScope;
import androidx.compose.runtime.DisposableEffectScope;

import com.selrezo.app.data.model.GroupCallState;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SingleValueCallback implements Function1 {
    // Selects which lambda body invoke runs.
    public final int kind;
    public final Object target;

    /**
     * The target's type must match kind: 0 needs a List, 1 a Context, 2 a GroupCallState, 3 a
     * MediaPlayer array, and any other kind a String. A mismatch shows up only as
     * ClassCastException once invoke runs.
     */
    public SingleValueCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return TosStepActions.listContent((List) this.target, (LazyListScope) value);
            case 1:
                return CallLayerKt.contextEffect((Context) this.target, (DisposableEffectScope) value);
            case 2:
                return ScreensKt.groupCallGrid((GroupCallState) this.target, (LazyGridScope) value);
            case 3:
                return ScreensKt.releasePlayersEffect((MediaPlayer[]) this.target, (DisposableEffectScope) value);
            default:
                return SettingsCapsuleKt.matchesQuery((String) this.target, (SettingsHomeEntry) value);
        }
    }
}
