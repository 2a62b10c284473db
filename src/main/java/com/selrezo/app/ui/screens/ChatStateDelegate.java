/*
 * Runs one of four no-argument click handlers. Each handler gets the same chat, view model and two
 * MutableState holders in the same order, and only the variant decides which one runs.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import com.selrezo.app.data.model.Chat;
import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function0;

public final class ChatStateDelegate implements Function0 {
    // Selects which lambda body this instance runs.
    public final int variant;
    public final Chat chat;
    public final SelrezoViewModel viewModel;
    public final MutableState state;
    public final MutableState otherState;

    /**
     * The four-argument form always sets variant 1, the ChatMenuActions handler; use the
     * five-argument form for any other handler.
     */
    public ChatStateDelegate(Chat chat, SelrezoViewModel viewModel, MutableState state, MutableState otherState) {
        variant = 1;
        this.chat = chat;
        this.viewModel = viewModel;
        this.state = state;
        this.otherState = otherState;
    }

    /**
     * This form takes the view model before the chat, the reverse of the fixed-variant
     * constructor, but both store into the same fields.
     */
    public ChatStateDelegate(SelrezoViewModel viewModel, Chat chat, MutableState state, MutableState otherState,
            int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
        this.chat = chat;
        this.state = state;
        this.otherState = otherState;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                return RenameContactSaveAction.onClick(chat, viewModel, state, otherState);
            case 1:
                return ChatMenuActions.onClick(chat, viewModel, state, otherState);
            case 2:
                return RecordingRowActions.onClick(chat, viewModel, state, otherState);
            // Variant 3 and any value outside 0 to 2 run the SelectedDeleteActions handler.
            default:
                return SelectedDeleteActions.onClick(chat, viewModel, state, otherState);
        }
    }
}
