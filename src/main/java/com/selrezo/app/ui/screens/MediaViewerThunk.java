package com.selrezo.app.ui.screens;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

/**
 * The fields hold different types for each constructor: Context and String, MutableState and
 * String, or two Function0 values. The names match only some of these.
 */
public final class MediaViewerThunk implements Function0 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final Object thunk;
    public final Object uri;
    public final boolean flag;

    public MediaViewerThunk(Context context, String uri, boolean flag) {
        this.classId = 0;
        this.thunk = context;
        this.uri = uri;
        this.flag = flag;
    }

    public MediaViewerThunk(String uri, boolean flag, MutableState state) {
        this.classId = 1;
        this.uri = uri;
        this.flag = flag;
        this.thunk = state;
    }

    /**
     * first goes into thunk and second into uri. invoke passes them back to callEventBubble in
     * that same order.
     */
    public MediaViewerThunk(boolean flag, Function0 first, Function0 second) {
        this.classId = 2;
        this.flag = flag;
        this.thunk = first;
        this.uri = second;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                return MediaSaveAction.saveMedia((Context) this.thunk, (String) this.uri, this.flag);
            case 1:
                return SharedMediaSelectAction.onMediaSelected((String) this.uri, this.flag, (MutableState) this.thunk);
            // Reached by classId 2 and by any other value not handled above.
            default:
                return ScreensKt.callEventBubble(this.flag, (Function0) this.thunk, (Function0) this.uri);
        }
    }
}
