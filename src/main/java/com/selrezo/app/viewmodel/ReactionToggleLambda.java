/*
 * Chat mapper that hands the captured chat id, message id, reaction and user id, with the chat it
 * is given, to SelrezoViewModel.applyReaction.
 */
package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function1;

public final class ReactionToggleLambda implements Function1 {
    public final String chatId;
    public final String messageId;
    public final String reaction;
    public final String userId;

    public ReactionToggleLambda(String chatId, String messageId, String reaction, String userId) {
        this.chatId = chatId;
        this.messageId = messageId;
        this.reaction = reaction;
        this.userId = userId;
    }

    @Override
    public final Object invoke(Object chat) {
        // The chat goes third, before the reaction.
        return SelrezoViewModel.applyReaction(this.chatId, this.messageId, (Chat) chat, this.reaction, this.userId);
    }
}
