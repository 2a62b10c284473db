package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;

import com.selrezo.app.data.model.Story;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Composable wrapper. invoke receives the Composer and an Integer and passes them after the story,
 * the three callbacks and flags.
 */
public final class StoryViewerLambda implements Function2 {
    // Selects which lambda body invoke runs.
    public final int kind;
    public final Function0 onFirstAction;
    public final Function0 onSecondAction;
    public final Function0 onThirdAction;
    public final Story story;
    public final int flags;

    /**
     * flags comes before kind, and both are int, so swapping them compiles but selects a different
     * body.
     */
    public StoryViewerLambda(Story story, Function0 function0, Function0 function02, Function0 function03, int i, int i2) {
        this.kind = i2;
        this.story = story;
        this.onFirstAction = function0;
        this.onSecondAction = function02;
        this.onThirdAction = function03;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Kind 0 renders the viewer content and any other value renders the whole viewer. The
        // second argument is unboxed, so it must not be null.
        switch (this.kind) {
          case 0:
                return ScreensKt.storyViewerContent(this.story, this.onFirstAction, this.onSecondAction, this.onThirdAction, this.flags, (Composer) obj, ((Integer) obj2).intValue());
          default:
                return ScreensKt.storyViewer(this.story, this.onFirstAction, this.onSecondAction, this.onThirdAction, this.flags, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
