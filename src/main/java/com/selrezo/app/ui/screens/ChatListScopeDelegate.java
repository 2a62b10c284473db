/*
 * Fills a LazyListScope with items from a captured list and view model, choosing between two
 * builders by variant. The argument is cast to LazyListScope before the switch, so a wrong type
 * fails for every variant.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.foundation.lazy.LazyListScope;

import com.selrezo.app.viewmodel.SelrezoViewModel;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ChatListScopeDelegate implements Function1 {
    // Selects which lambda body this instance runs.
    public final int variant;
    public final List items;
    public final SelrezoViewModel viewModel;

    public ChatListScopeDelegate(List items, SelrezoViewModel viewModel, int variant) {
        this.variant = variant;
        this.items = items;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object value) {
        LazyListScope scope = (LazyListScope) value;
        switch (variant) {
            case 0:
                return ChatListPagerItems.buildChatList(items, viewModel, scope);
            // Every variant other than 0 reaches this builder.
            default:
                return ScreensKt.buildChatItems(items, viewModel, scope);
        }
    }
}
