/*
 * Maps one Chat through a helper chosen by variant, passing the captured chat id, both captured
 * values and that chat. The constructor takes variant last, after the two values, unlike the field
 * order.
 */
package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;
import com.selrezo.app.data.model.Message;

import kotlin.jvm.functions.Function1;

/**
 * Chat mapper with two captured values whose types follow variant: 0 two Messages, 1 a Message and
 * a String, 2 two Booleans, otherwise two Strings.
 */
public final class ChatTwoValueLambda implements Function1 {
    public final int variant;
    public final String chatId;
    public final Object first;
    public final Object second;

    public ChatTwoValueLambda(String chatId, Object first, Object second, int variant) {
        this.variant = variant;
        this.chatId = chatId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object chat) {
        // Any variant other than 0, 1 or 2 falls to the text edit. A value of the wrong type for
        // the chosen variant throws ClassCastException here, not at construction.
        switch (this.variant) {
            case 0:
                return SentAttachmentMapper.replaceMessage(this.chatId, (Message) this.first, (Message) this.second, (Chat) chat);
            case 1:
                return SentTextMapper.replaceMessageInChat(this.chatId, (Message) this.first, (String) this.second, (Chat) chat);
            case 2:
                return SelrezoViewModel.applyGroupPerms(this.chatId, (Boolean) this.first, (Boolean) this.second, (Chat) chat);
            default:
                return SelrezoViewModel.editMessageText(this.chatId, (String) this.first, (String) this.second, (Chat) chat);
        }
    }
}
