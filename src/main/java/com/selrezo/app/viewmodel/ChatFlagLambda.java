package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;
import com.selrezo.app.data.model.Message;

import kotlin.jvm.functions.Function1;

/**
 * Chat mapper holding an id (a user's for presence, else a chat's), a flag and a value whose type
 * follows variant: 0 a Message, 1 a
 * String, any other value a Long.
 */
public final class ChatFlagLambda implements Function1 {
    public final int variant;
    public final String id;
    public final boolean flag;
    public final Object value;

    /**
     * The argument order here is variant, value, id, flag, which differs from the other
     * constructor.
     */
    public ChatFlagLambda(int variant, Object value, String id, boolean flag) {
        this.variant = variant;
        this.id = id;
        this.flag = flag;
        this.value = value;
    }

    /**
     * Fixes variant at 0, so the value is always a Message.
     */
    public ChatFlagLambda(Message message, boolean unread, String chatId) {
        this.variant = 0;
        this.value = message;
        this.flag = unread;
        this.id = chatId;
    }

    @Override
    public final Object invoke(Object chat) {
        switch (this.variant) {
            case 0:
                return SelrezoViewModel.applySocketMessage((Message) this.value, this.flag, this.id, (Chat) chat);
            case 1:
                return SelrezoViewModel.applyTyping(this.id, this.flag, (String) this.value, (Chat) chat);
            default:
                // The value stays a boxed Long, so a null reaches applyPresence without
                // unboxing.
                return SelrezoViewModel.applyPresence(this.id, this.flag, (Long) this.value, (Chat) chat);
        }
    }
}
