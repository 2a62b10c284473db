/*
 * Fills a LazyListScope using a read-only State, a view model and a MutableState, all captured at
 * construction. Variant 0 calls ChatListHeaderItems.buildStoryRow, and any other value calls
 * SettingsTabPages.buildLazyColumn.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function1;

public final class StateScopeDelegate implements Function1 {
    // Selects which lambda body this instance runs.
    public final int variant;
    public final State state;
    public final SelrezoViewModel viewModel;
    public final MutableState mutableState;

    /**
     * The constructor takes variant, view model, State, then MutableState, while both handlers
     * receive the State before the view model.
     */
    public StateScopeDelegate(int variant, SelrezoViewModel viewModel, State state, MutableState mutableState) {
        this.variant = variant;
        this.state = state;
        this.viewModel = viewModel;
        this.mutableState = mutableState;
    }

    @Override
    public final Object invoke(Object value) {
        // A non-LazyListScope argument throws ClassCastException before any variant runs.
        LazyListScope scope = (LazyListScope) value;
        switch (variant) {
            case 0:
                return ChatListHeaderItems.buildStoryRow(state, viewModel, mutableState, scope);
            default:
                return SettingsTabPages.buildLazyColumn(state, viewModel, mutableState, scope);
        }
    }
}
