package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function1;

/** Builds the items of a lazy list; {@code kind} selects which list. */
public final class LazyListContentBuilder implements Function1 {

    public final int kind;

    public final com.selrezo.app.viewmodel.UiState uiState;

    public final com.selrezo.app.viewmodel.SelrezoViewModel viewModel;

    public LazyListContentBuilder(com.selrezo.app.viewmodel.UiState uiState, com.selrezo.app.viewmodel.SelrezoViewModel viewModel, int kind) {
        this.kind = kind;
        this.uiState = uiState;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object value) {
        // The argument is cast before the switch, so a non-LazyListScope argument fails for every kind.
        androidx.compose.foundation.lazy.LazyListScope scope = (androidx.compose.foundation.lazy.LazyListScope) value;
        // Kind 0 builds the chat list and 1 the calls list. Any other value builds the contacts
        // list.
        switch (kind) {
            case 0: return ScreensKt.buildChatListRow(uiState, viewModel, scope);
            case 1: return ScreensKt.callsListContent(uiState, viewModel, scope);
            default: return ScreensKt.contactsContent(uiState, viewModel, scope);
        }
    }
}
