/*
 * Runs one of two add-member actions with the same captured chat, view model, selection list,
 * dismiss callback and three state holders. The variant is never passed in. It is chosen by which
 * constructor is called, and that depends only on whether the chat or the view model comes first.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.selrezo.app.data.model.Chat;
import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function0;

public final class NewChatDelegate implements Function0 {
    // Selects which lambda body this instance runs.
    public final int variant;
    public final Chat chat;
    public final SelrezoViewModel viewModel;
    public final SnapshotStateList selected;
    public final Function0 onDismiss;
    public final MutableState pendingState;
    public final MutableState queryState;
    public final MutableState errorState;

    /**
     * Chat first sets variant 0, the NewChatNextActions handler, so swapping the first two
     * arguments selects the other action without any error.
     */
    public NewChatDelegate(Chat chat, SelrezoViewModel viewModel, SnapshotStateList selected, Function0 onDismiss,
            MutableState pendingState, MutableState queryState, MutableState errorState) {
        variant = 0;
        this.chat = chat;
        this.viewModel = viewModel;
        this.selected = selected;
        this.onDismiss = onDismiss;
        this.pendingState = pendingState;
        this.queryState = queryState;
        this.errorState = errorState;
    }

    /**
     * View model first sets variant 1, which runs ContactScreensKt.addSelectedMembers.
     */
    public NewChatDelegate(SelrezoViewModel viewModel, Chat chat, SnapshotStateList selected, Function0 onDismiss,
            MutableState pendingState, MutableState queryState, MutableState errorState) {
        variant = 1;
        this.viewModel = viewModel;
        this.chat = chat;
        this.selected = selected;
        this.onDismiss = onDismiss;
        this.pendingState = pendingState;
        this.queryState = queryState;
        this.errorState = errorState;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                // Both branches receive the arguments in the same order, whichever constructor
                // stored them.
                return NewChatNextActions.onAddMembersClick(chat, viewModel, selected, onDismiss,
                        pendingState, queryState, errorState);
            default:
                return ContactScreensKt.addSelectedMembers(chat, viewModel, selected, onDismiss, pendingState,
                        queryState, errorState);
        }
    }
}
