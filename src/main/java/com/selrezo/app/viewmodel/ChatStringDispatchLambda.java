package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function1;

/**
 * Chat mapper keyed by one id (a chat's; for 1 a user's, for 3 and 6 a message's), with operations
 * picked by variant 0 to 6; any larger value runs applyChatOpened.
 */
public final class ChatStringDispatchLambda implements Function1 {
    public final int variant;
    public final String id;

    public ChatStringDispatchLambda(String id, int variant) {
        this.variant = variant;
        this.id = id;
    }

    @Override
    public final Object invoke(Object chat) {
        // Each branch casts the argument to Chat, so a non-Chat argument throws whatever the variant.
        switch (this.variant) {
            case 0:
                return TypingResetMapper.stopTyping(this.id, (Chat) chat);
            case 1:
                return UnblockMapper.applyUnblock(this.id, (Chat) chat);
            case 2:
                return SelrezoViewModel.applyReadByMe(this.id, (Chat) chat);
            case 3:
                return SelrezoViewModel.applySocketDelete(this.id, (Chat) chat);
            case 4:
                return SelrezoViewModel.applyClearHistory(this.id, (Chat) chat);
            case 5:
                return SelrezoViewModel.applyDraftCleared(this.id, (Chat) chat);
            case 6:
                return SelrezoViewModel.applyRemoveMessage(this.id, (Chat) chat);
            default:
                return SelrezoViewModel.applyChatOpened(this.id, (Chat) chat);
        }
    }
}
