package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function1;

/**
 * Applies one reaction to a Chat. applyReaction takes the Chat third, between messageId and
 * reaction, not first.
 */
public final class ChatFourStringLambda implements Function1 {
    public final String chatId;
    public final String messageId;
    public final String reaction;
    public final String userId;

    public ChatFourStringLambda(String str, String str2, String str3, String str4) {
        this.chatId = str;
        this.messageId = str2;
        this.reaction = str3;
        this.userId = str4;
    }

    @Override
    public final Object invoke(Object obj) {
        return SelrezoViewModel.applyReaction(this.chatId, this.messageId, (Chat) obj, this.reaction, this.userId);
    }
}
