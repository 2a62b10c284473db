/*
 * Wraps a story, its close, previous and next callbacks and a flags int as a composable call that
 * takes a Composer and a changed int, forwarded to storyViewerContent for kind 0 and to
 * storyViewer otherwise.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;

import com.selrezo.app.data.model.Story;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class StoryViewerLambda implements Function2 {
    // Selects which lambda body invoke runs.
    public final int kind;
    public final Function0 onClose;
    public final Function0 onPrev;
    public final Function0 onNext;
    public final Story story;
    public final int flags;

    /**
     * Flags is fixed at construction and passed unchanged on every invoke, separate from the
     * changed value that arrives with each call.
     */
    public StoryViewerLambda(Story story, Function0 onClose, Function0 onPrev, Function0 onNext, int flags, int kind) {
        this.kind = kind;
        this.story = story;
        this.onClose = onClose;
        this.onPrev = onPrev;
        this.onNext = onNext;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Changed is unboxed from Integer, so null throws NullPointerException. Any kind other
        // than 0, including negatives, runs storyViewer.
        switch (this.kind) {
          case 0:
                return ScreensKt.storyViewerContent(this.story, this.onClose, this.onPrev, this.onNext, this.flags, (Composer) composer, ((Integer) changed).intValue());
          default:
                return ScreensKt.storyViewer(this.story, this.onClose, this.onPrev, this.onNext, this.flags, (Composer) composer, ((Integer) changed).intValue());
        }
    }
}
