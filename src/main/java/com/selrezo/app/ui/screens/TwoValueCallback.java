/*
 * Binds two captured values to a one-argument callback, with kind choosing the target function and
 * how first and second are cast. The eight targets live in MemberCardActions,
 * EditDialogTextChange, CallLayerKt, ProfileCapsuleKt and ScreensKt. The argument's type also
 * depends on kind, ranging over String, Map, DisposableEffectScope, LazyGridScope and Integer.
 */
package com.selrezo.app.ui.screens;

import android.content.Context;
import android.view.View;

import androidx.compose.foundation.lazy.grid.LazyGridScope;
import androidx.compose.foundation.pager.PagerState;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;

import com.selrezo.app.data.model.CallState;
import com.selrezo.app.data.model.Chat;
import com.selrezo.app.viewmodel.SelrezoViewModel;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

public final class TwoValueCallback implements Function1 {
    public final Object first;
    // Selects which lambda body invoke runs.
    public final int kind;
    public final Object second;

    @Override
    public final Object invoke(Object value) {
        // Pairings per kind, as first then second: 0 is Chat and String, 1 MutableState and
        // String, 2 Context and SelrezoViewModel, 3 VideoTrack and SurfaceViewRenderer, 4 List and
        // MutableState, 5 View and CallState, 6 CoroutineScope and PagerState, and any other kind
        // Function1 and Function0.
        switch (this.kind) {
            case 0:
                return MemberCardActions.memberRank((Chat) this.first, (String) this.second, (String) value);
            case 1:
                // Kind 1 is the only branch that passes second before first, because onTextChange
                // takes the text first; the two-argument constructor stores the text in second to
                // fit this.
                return EditDialogTextChange.onTextChange((String) this.second, (MutableState) this.first, (String) value);
            case 2:
                return CallLayerKt.onPermissionsResult((Context) this.first, (SelrezoViewModel) this.second, (Map) value);
            case 3:
                return CallLayerKt.videoTrackEffect((VideoTrack) this.first, (SurfaceViewRenderer) this.second, (DisposableEffectScope) value);
            case 4:
                return ProfileCapsuleKt.mediaGrid((List) this.first, (MutableState) this.second, (LazyGridScope) value);
            case 5:
                return ScreensKt.callViewEffect((View) this.first, (CallState) this.second, (DisposableEffectScope) value);
            case 6:
                // The page index is unboxed from Integer, so a null throws NullPointerException.
                return ScreensKt.scrollToPage((CoroutineScope) this.first, (PagerState) this.second, ((Integer) value).intValue());
            // Kind 7 and every unmatched kind land here.
            default:
                return ScreensKt.selectAndDismiss((Function1) this.first, (Function0) this.second, (String) value);
        }
    }

    /**
     * No check ties kind to the types of first and second; a mismatch throws ClassCastException
     * only when invoke runs.
     */
    public TwoValueCallback(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind is fixed at 1, and text comes before state yet is stored as second. For example, new
     * TwoValueCallback("Hi", s) behaves exactly like new TwoValueCallback(s, "Hi", 1).
     */
    public TwoValueCallback(String text, MutableState state) {
        this.kind = 1;
        this.second = text;
        this.first = state;
    }
}
