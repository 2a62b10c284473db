package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;
import com.selrezo.app.data.model.Message;

import kotlin.jvm.functions.Function1;

/**
 * Chat mapper holding a chat id, a flag and a value whose type follows classId: 0 a Message, 1 a
 * String, any other value a Long.
 */
public final class ChatFlagLambda implements Function1 {
    public final int classId;
    public final String chatId;
    public final boolean flag;
    public final Object value;

    /**
     * The argument order here is id, value, chat id, flag, which differs from the other
     * constructor.
     */
    public ChatFlagLambda(int i, Object obj, String str, boolean z) {
        this.classId = i;
        this.chatId = str;
        this.flag = z;
        this.value = obj;
    }

    /**
     * Fixes classId at 0, so the value is always a Message.
     */
    public ChatFlagLambda(Message message, boolean z, String chatId) {
        this.classId = 0;
        this.value = message;
        this.flag = z;
        this.chatId = chatId;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                return SelrezoViewModel.applySocketMessage((Message) this.value, this.flag, this.chatId, (Chat) obj);
            case 1:
                return SelrezoViewModel.applyTyping(this.chatId, this.flag, (String) this.value, (Chat) obj);
            default:
                Chat chat = (Chat) obj;
                // The value stays a boxed Long, so a null reaches applyPresence without
                // unboxing.
                return SelrezoViewModel.applyPresence(this.chatId, this.flag, (Long) this.value, chat);
        }
    }
}
