package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function1;

/**
 * Chat mapper keyed by one chat id, with operations picked by classId 0 to 6; any larger value
 * runs applyChatOpened.
 */
public final class ChatStringDispatchLambda implements Function1 {
    public final int classId;
    public final String chatId;

    public ChatStringDispatchLambda(String str, int i) {
        this.classId = i;
        this.chatId = str;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each branch casts the argument to Chat, so a non-Chat argument throws whatever the id.
        switch (this.classId) {
            case 0:
                return TypingResetMapper.stopTyping(this.chatId, (Chat) obj);
            case 1:
                return UnblockMapper.applyUnblock(this.chatId, (Chat) obj);
            case 2:
                return SelrezoViewModel.applyReadByMe(this.chatId, (Chat) obj);
            case 3:
                return SelrezoViewModel.applySocketDelete(this.chatId, (Chat) obj);
            case 4:
                return SelrezoViewModel.applyClearHistory(this.chatId, (Chat) obj);
            case 5:
                return SelrezoViewModel.applyDraftCleared(this.chatId, (Chat) obj);
            case 6:
                return SelrezoViewModel.applyRemoveMessage(this.chatId, (Chat) obj);
            default:
                return SelrezoViewModel.applyChatOpened(this.chatId, (Chat) obj);
        }
    }
}
