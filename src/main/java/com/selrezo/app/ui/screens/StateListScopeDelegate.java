/*
 * Fills a LazyListScope from a view model and a read-only State. Variant 0 calls
 * ChatListHeaderItems.buildChatRows, and any other value calls
 * ChatMessageListActions.populateAiModes.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.State;

import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function1;

public final class StateListScopeDelegate implements Function1 {
    // Selects which lambda body this instance runs.
    public final int variant;
    public final SelrezoViewModel viewModel;
    public final State state;

    public StateListScopeDelegate(SelrezoViewModel viewModel, State state, int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
        this.state = state;
    }

    @Override
    public final Object invoke(Object value) {
        // The scope is cast once before the switch, so a wrong argument type fails for both
        // variants.
        LazyListScope scope = (LazyListScope) value;
        switch (variant) {
            case 0:
                return ChatListHeaderItems.buildChatRows(viewModel, state, scope);
            default:
                return ChatMessageListActions.populateAiModes(viewModel, state, scope);
        }
    }
}
