package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function2;

/** Recomposition entry for the calls or contacts content, chosen by {@code kind}. */
public final class ScreenContentComposable implements Function2 {

    public final int kind;

    public final com.selrezo.app.viewmodel.SelrezoViewModel viewModel;

    public final com.selrezo.app.viewmodel.UiState uiState;

    public final boolean enabled;

    public final int first;

    public final int second;

    public ScreenContentComposable(com.selrezo.app.viewmodel.SelrezoViewModel viewModel, com.selrezo.app.viewmodel.UiState uiState, boolean enabled, int first, int second, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.uiState = uiState;
        this.enabled = enabled;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Kind 0 renders the calls content and any other value the contacts content. Both get the
        // same captured values plus the Composer and the unboxed change flags.
        switch (kind) {
            case 0: return ScreensKt.callsContent(viewModel, uiState, enabled, first, second, (androidx.compose.runtime.Composer) composer, ((Integer) changed).intValue());
            default: return ScreensKt.renderContactsContent(viewModel, uiState, enabled, first, second, (androidx.compose.runtime.Composer) composer, ((Integer) changed).intValue());
        }
    }
}
