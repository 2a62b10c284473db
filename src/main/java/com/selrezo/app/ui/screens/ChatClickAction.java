/*
 * Wraps a chat-level action as a no-argument function that captures only a view model and a chat;
 * invoke dispatches on kind to one of fourteen handlers, each called with the same two values, and
 * returns the handler's result.
 */
package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function0;

/** Chat-level action selected by {@code kind}. */
public final class ChatClickAction implements Function0 {

    public final int kind;

    public final com.selrezo.app.viewmodel.SelrezoViewModel viewModel;

    public final com.selrezo.app.data.model.Chat chat;

    /**
     * The fields are final and set once, so an instance always runs the same action for the same
     * chat; another chat or action needs a new instance.
     */
    public ChatClickAction(com.selrezo.app.viewmodel.SelrezoViewModel viewModel, com.selrezo.app.data.model.Chat chat, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.chat = chat;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 12 are listed; any other value sends the draft through
        // ChatInputActions.sendDraft, so a wrong kind sends a message instead of throwing.
        switch (kind) {
            case 0: return CommonGroupRowAction.onChatClick(viewModel, chat);
            case 1: return ContactManageRowActions.removeContactFor(viewModel, chat);
            case 2: return ContactManageRowActions.toggleArchiveChat(viewModel, chat);
            case 3: return ContactActionTileActions.startAudioCall(viewModel, chat);
            case 4: return ContactActionTileActions.startVideoCall(viewModel, chat);
            case 5: return NotificationRowActions.toggleChatMute(viewModel, chat);
            case 6: return GroupPermRowActions.toggleMembersPerm(viewModel, chat);
            case 7: return GroupPermRowActions.togglePollsPerm(viewModel, chat);
            case 8: return SelrezoHudActions.onChatSelected(viewModel, chat);
            case 9: return ChatMessageListActions.startVideoCall(viewModel, chat);
            case 10: return ChatMessageListActions.clearAiHistory(viewModel, chat);
            case 11: return ChatMessageListActions.startAudioCall(viewModel, chat);
            case 12: return ChatBlockToggle.toggleBlock(viewModel, chat);
            default: return ChatInputActions.sendDraft(viewModel, chat);
        }
    }
}
