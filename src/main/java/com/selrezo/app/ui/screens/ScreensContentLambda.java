package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** Recomposition entry that forwards the captured arguments to the screen composable. */
public final class ScreensContentLambda implements Function2 {

    /**
     * Selects the layout variant passed on to the screen composable; no value is checked here.
     */
    public final int mode;

    public final boolean enabled;

    public final Function0 onClick;

    public final Function0 onLongClick;

    public final Function0 onDismiss;

    public final Function0 onConfirm;

    public final Function0 onCancel;

    public final Function0 onSelect;

    public final boolean selected;

    public final Function0 onToggle;

    public final Function0 onExpand;

    public final Function0 onCollapse;

    public final Function0 onRetry;

    public final int count;

    public final int index;

    public final int total;

    /**
     * Every value is stored as given and forwarded unchanged on each call, in this parameter
     * order.
     */
    public ScreensContentLambda(int mode, boolean enabled, Function0 onClick, Function0 onLongClick, Function0 onDismiss, Function0 onConfirm, Function0 onCancel, Function0 onSelect, boolean selected, Function0 onToggle, Function0 onExpand, Function0 onCollapse, Function0 onRetry, int count, int index, int total) {
        this.mode = mode;
        this.enabled = enabled;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.onDismiss = onDismiss;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.onSelect = onSelect;
        this.selected = selected;
        this.onToggle = onToggle;
        this.onExpand = onExpand;
        this.onCollapse = onCollapse;
        this.onRetry = onRetry;
        this.count = count;
        this.index = index;
        this.total = total;
    }

    /**
     * composer must be the Composer and changed a boxed Integer. A null or non-Integer changed
     * throws when it is unboxed.
     */
    @Override
    public final Object invoke(Object composer, Object changed) {
        return ScreensKt.screensContent(mode, enabled, onClick, onLongClick, onDismiss, onConfirm, onCancel, onSelect, selected, onToggle, onExpand, onCollapse, onRetry, count, index, total, (Composer) composer, ((Integer) changed).intValue(), 0);
    }
}
