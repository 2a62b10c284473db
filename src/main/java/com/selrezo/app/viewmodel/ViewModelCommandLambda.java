package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function1;

/**
 * Single-argument command on the view model, picked by classId. Ids 0 to 5 take a String, except
 * 3, which takes a Chat.
 */
public final class ViewModelCommandLambda implements Function1 {
    public final int classId;
    public final SelrezoViewModel viewModel;

    public ViewModelCommandLambda(SelrezoViewModel selrezoViewModel, int i) {
        this.classId = i;
        this.viewModel = selrezoViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                return SelrezoViewModel.onSocketEventPayload(this.viewModel, (String) obj);
            case 1:
                return SelrezoViewModel.isChatEvent(this.viewModel, (String) obj);
            case 2:
                return SelrezoViewModel.openDirectChatWith(this.viewModel, (String) obj);
            case 3:
                return SelrezoViewModel.refreshContact(this.viewModel, (Chat) obj);
            case 4:
                return SelrezoViewModel.registerPushToken(this.viewModel, (String) obj);
            case 5:
                return SelrezoViewModel.handleScreenCommand(this.viewModel, (String) obj);
            default:
                // Every classId above 5 lands here and expects a Boolean; a null argument throws
                // on unboxing.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                return SelrezoViewModel.setAssistantShown(this.viewModel, booleanValue);
        }
    }
}
