package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function1;

/**
 * Single-argument command on the view model, picked by variant. Ids 0 to 5 take a String, except
 * 3, which takes a Chat.
 */
public final class ViewModelCommandLambda implements Function1 {
    public final int variant;
    public final SelrezoViewModel viewModel;

    public ViewModelCommandLambda(SelrezoViewModel viewModel, int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.variant) {
            case 0:
                return SelrezoViewModel.onSocketEventPayload(this.viewModel, (String) input);
            case 1:
                return SelrezoViewModel.isChatEvent(this.viewModel, (String) input);
            case 2:
                return SelrezoViewModel.openDirectChatWith(this.viewModel, (String) input);
            case 3:
                return SelrezoViewModel.refreshContact(this.viewModel, (Chat) input);
            case 4:
                return SelrezoViewModel.registerPushToken(this.viewModel, (String) input);
            case 5:
                return SelrezoViewModel.handleScreenCommand(this.viewModel, (String) input);
            default:
                // Every variant above 5 lands here and expects a Boolean; a null argument throws
                // on unboxing.
                return SelrezoViewModel.setAssistantShown(this.viewModel, ((Boolean) input).booleanValue());
        }
    }
}
