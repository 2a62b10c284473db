package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function1;

/**
 * Maps one Chat using a chat id and a message id. variant 0 and 1 apply socket updates; any other
 * value runs applyDeleteForEveryone.
 */
public final class ChatMessageIdLambda implements Function1 {
    public final int variant;
    public final String chatId;
    public final String messageId;

    public ChatMessageIdLambda(String chatId, String messageId, int variant) {
        this.variant = variant;
        this.chatId = chatId;
        this.messageId = messageId;
    }

    @Override
    public final Object invoke(Object arg) {
        // The cast runs before the switch, so every variant needs a Chat argument.
        Chat chat = (Chat) arg;
        switch (this.variant) {
            case 0:
                return SelrezoViewModel.applyDelivered(chat, this.chatId, this.messageId);
            case 1:
                return SelrezoViewModel.applyReadByPeer(chat, this.chatId, this.messageId);
            default:
                return SelrezoViewModel.applyDeleteForEveryone(chat, this.chatId, this.messageId);
        }
    }
}
