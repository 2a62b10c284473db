package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function1;

/**
 * Maps one Chat using a chat id and a message id. classId 0 and 1 apply socket updates; any other
 * value runs applyDeleteForEveryone.
 */
public final class ChatsTabUpdater implements Function1 {
    public final int classId;
    public final String chatId;
    public final String messageId;

    public ChatsTabUpdater(String str, String str2, int i) {
        this.classId = i;
        this.chatId = str;
        this.messageId = str2;
    }

    @Override
    public final Object invoke(Object obj) {
        // The cast runs before the switch, so every classId needs a Chat argument.
        Chat chat = (Chat) obj;
        switch (this.classId) {
            case 0:
                return SelrezoViewModel.applyDelivered(chat, this.chatId, this.messageId);
            case 1:
                return SelrezoViewModel.applyReadByPeer(chat, this.chatId, this.messageId);
            default:
                return SelrezoViewModel.applyDeleteForEveryone(chat, this.chatId, this.messageId);
        }
    }
}
