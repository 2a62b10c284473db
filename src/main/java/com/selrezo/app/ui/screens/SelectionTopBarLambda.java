package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** Recomposition entry that forwards the captured arguments to the selection top bar. */
public final class SelectionTopBarLambda implements Function2 {

    /**
     * The number of selected messages, passed on as is; no value is checked here.
     */
    public final int count;

    public final boolean allStarred;

    public final Function0 onClear;

    public final Function0 onReply;

    public final Function0 onStar;

    public final Function0 onDelete;

    public final Function0 onForward;

    public final Function0 onCopy;

    public final boolean isPinned;

    public final Function0 onPin;

    public final Function0 onShare;

    public final Function0 onReport;

    public final Function0 onRemind;

    public final int changed;

    public final int changed1;

    public final int defaultMask;

    /**
     * Every value is stored as given and forwarded unchanged on each call, in this parameter
     * order.
     */
    public SelectionTopBarLambda(int count, boolean allStarred, Function0 onClear, Function0 onReply, Function0 onStar, Function0 onDelete, Function0 onForward, Function0 onCopy, boolean isPinned, Function0 onPin, Function0 onShare, Function0 onReport, Function0 onRemind, int changed, int changed1, int defaultMask) {
        this.count = count;
        this.allStarred = allStarred;
        this.onClear = onClear;
        this.onReply = onReply;
        this.onStar = onStar;
        this.onDelete = onDelete;
        this.onForward = onForward;
        this.onCopy = onCopy;
        this.isPinned = isPinned;
        this.onPin = onPin;
        this.onShare = onShare;
        this.onReport = onReport;
        this.onRemind = onRemind;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaultMask = defaultMask;
    }

    /**
     * composerArg must be the Composer and changedArg a boxed Integer. A null or non-Integer
     * changedArg throws when it is unboxed.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        return ScreensKt.screensContent(count, allStarred, onClear, onReply, onStar, onDelete, onForward, onCopy, isPinned, onPin, onShare, onReport, onRemind, changed, changed1, defaultMask, (Composer) composerArg, ((Integer) changedArg).intValue(), 0);
    }
}
