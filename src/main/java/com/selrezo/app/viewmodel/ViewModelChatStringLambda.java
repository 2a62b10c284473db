package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function1;

/**
 * The call's argument type follows variant: 0 expects a Chat, placed before the captured value;
 * any other value expects a String, placed after it.
 */
public final class ViewModelChatStringLambda implements Function1 {
    public final int variant;
    public final String value;
    public final SelrezoViewModel viewModel;

    public ViewModelChatStringLambda(SelrezoViewModel viewModel, String value, int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
        this.value = value;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.variant) {
            case 0:
                return SelrezoViewModel.applyClearAiHistory(this.viewModel, (Chat) input, this.value);
            default:
                return SelrezoViewModel.onCallStartFailed(this.viewModel, this.value, (String) input);
        }
    }
}
