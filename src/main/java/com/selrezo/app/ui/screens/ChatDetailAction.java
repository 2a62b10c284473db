/*
 * Wraps chat actions that need a view model, a chat and a state holder as a no-argument function;
 * invoke picks the handler by kind and always passes the chat first, then the view model, then the
 * state.
 */
package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function0;

/** Chat action that also updates a state holder; {@code kind} selects the action. */
public final class ChatDetailAction implements Function0 {

    public final int kind;

    public final com.selrezo.app.data.model.Chat chat;

    public final com.selrezo.app.viewmodel.SelrezoViewModel viewModel;

    public final androidx.compose.runtime.MutableState state;

    /**
     * This three-argument form fixes kind at 0, the block toggle from the contact row; every other
     * action needs the four-argument constructor.
     */
    public ChatDetailAction(com.selrezo.app.data.model.Chat chat, com.selrezo.app.viewmodel.SelrezoViewModel viewModel, androidx.compose.runtime.MutableState state) {
        kind = 0;
        this.chat = chat;
        this.viewModel = viewModel;
        this.state = state;
    }

    public ChatDetailAction(com.selrezo.app.viewmodel.SelrezoViewModel viewModel, com.selrezo.app.data.model.Chat chat, androidx.compose.runtime.MutableState state, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.chat = chat;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 4 are matched; every other value deletes the chat from the menu, so an
        // unexpected kind falls into the delete path.
        switch (kind) {
            case 0: return ContactManageRowActions.onBlockToggleClick(chat, viewModel, state);
            case 1: return ContactInfoDialogActions.confirmDialogAction(chat, viewModel, state);
            case 2: return ChatMenuActions.toggleMuteFromMenu(chat, viewModel, state);
            case 3: return ChatMenuActions.clearHistoryFromMenu(chat, viewModel, state);
            case 4: return ChatMenuActions.blockFromMenu(chat, viewModel, state);
            default: return ChatMenuActions.deleteChatFromMenu(chat, viewModel, state);
        }
    }
}
