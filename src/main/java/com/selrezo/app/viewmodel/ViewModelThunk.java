package com.selrezo.app.viewmodel;

import kotlin.jvm.functions.Function0;

/**
 * No-argument action on the view model, picked by variant. Ids 0 to 3 select fixed calls, and any
 * other value runs reloadChats.
 */
public final class ViewModelThunk implements Function0 {
    public final int variant;
    public final SelrezoViewModel viewModel;

    public ViewModelThunk(SelrezoViewModel viewModel, int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return SelrezoViewModel.reloadChatsAndFolders(this.viewModel);
            case 1:
                return SelrezoViewModel.flushOfflineQueue(this.viewModel);
            case 2:
                return SelrezoViewModel.apiToken(this.viewModel);
            case 3:
                return SelrezoViewModel.chatPhotoUrl(this.viewModel);
            default:
                return SelrezoViewModel.reloadChats(this.viewModel);
        }
    }
}
