/*
 * Packages a chat action as a no-argument function: a constructor captures a view model, a chat, a
 * text value and a state holder plus a kind, and invoke later forwards all four, in that order, to
 * the helper the kind selects and returns that helper's result.
 */
package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function0;

/** Chat action taking a text value and a state holder; {@code kind} selects the action. */
public final class ChatActionCallback implements Function0 {

    public final int kind;

    public final com.selrezo.app.viewmodel.SelrezoViewModel viewModel;

    public final com.selrezo.app.data.model.Chat chat;

    public final String text;

    public final androidx.compose.runtime.MutableState state;

    public ChatActionCallback(com.selrezo.app.viewmodel.SelrezoViewModel viewModel, com.selrezo.app.data.model.Chat chat, String text, androidx.compose.runtime.MutableState state, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.chat = chat;
        this.text = text;
        this.state = state;
    }

    /**
     * Fills the same fields as the other constructor but takes the text first; the two differ only
     * in parameter order, and both need the kind passed explicitly.
     */
    public ChatActionCallback(String text, com.selrezo.app.viewmodel.SelrezoViewModel viewModel, com.selrezo.app.data.model.Chat chat, androidx.compose.runtime.MutableState state, int kind) {
        this.kind = kind;
        this.text = text;
        this.viewModel = viewModel;
        this.chat = chat;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 3 are matched; any other value, negative ones included, runs applyChatText,
        // so an out-of-range kind becomes that action rather than failing.
        switch (kind) {
            case 0: return MemberRemoveAction.removeMember(viewModel, chat, text, state);
            case 1: return MemberMenuActions.makeAdmin(viewModel, chat, text, state);
            case 2: return MemberMenuActions.removeMember(viewModel, chat, text, state);
            case 3: return ConfirmedChatAction.performChatAction(viewModel, chat, text, state);
            default: return ChatMenuConfirmAction.applyChatText(viewModel, chat, text, state);
        }
    }
}
