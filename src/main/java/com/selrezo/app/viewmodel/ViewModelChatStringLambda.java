package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function1;

/**
 * The call's argument type follows classId: 0 expects a Chat, placed before the captured value;
 * any other value expects a String, placed after it.
 */
public final class ViewModelChatStringLambda implements Function1 {
    public final int classId;
    public final String value;
    public final SelrezoViewModel viewModel;

    public ViewModelChatStringLambda(SelrezoViewModel selrezoViewModel, String str, int i) {
        this.classId = i;
        this.viewModel = selrezoViewModel;
        this.value = str;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                return SelrezoViewModel.applyClearAiHistory(this.viewModel, (Chat) obj, this.value);
            default:
                return SelrezoViewModel.onCallStartFailed(this.viewModel, this.value, (String) obj);
        }
    }
}
