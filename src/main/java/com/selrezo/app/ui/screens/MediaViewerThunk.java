package com.selrezo.app.ui.screens;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

/**
 * The fields hold different types for each constructor: Context and String, MutableState and
 * String, or two Function0 values.
 */
public final class MediaViewerThunk implements Function0 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final Object first;
    public final Object second;
    public final boolean flag;

    public MediaViewerThunk(Context context, String uri, boolean flag) {
        this.classId = 0;
        this.first = context;
        this.second = uri;
        this.flag = flag;
    }

    public MediaViewerThunk(String uri, boolean flag, MutableState state) {
        this.classId = 1;
        this.second = uri;
        this.flag = flag;
        this.first = state;
    }

    /**
     * onSelect goes into first and onClick into second. invoke passes them back to callEventBubble in
     * that same order.
     */
    public MediaViewerThunk(boolean flag, Function0 onSelect, Function0 onClick) {
        this.classId = 2;
        this.flag = flag;
        this.first = onSelect;
        this.second = onClick;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                return MediaSaveAction.saveMedia((Context) this.first, (String) this.second, this.flag);
            case 1:
                return SharedMediaSelectAction.onMediaSelected((String) this.second, this.flag, (MutableState) this.first);
            // Reached by classId 2 and by any other value not handled above.
            default:
                return ScreensKt.callEventBubble(this.flag, (Function0) this.first, (Function0) this.second);
        }
    }
}
