package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;
import com.selrezo.app.data.model.Message;

import kotlin.jvm.functions.Function1;

/**
 * Chat mapper with two captured values whose types follow classId: 0 two Messages, 1 a Message and
 * a String, 2 two Booleans, otherwise two Strings.
 */
public final class ReplaceMessageMapper implements Function1 {
    public final int classId;
    public final String chatId;
    public final Object first;
    public final Object second;

    public ReplaceMessageMapper(String str, Object obj, Object obj2, int i) {
        this.classId = i;
        this.chatId = str;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke(Object obj) {
        Chat chat = (Chat) obj;
        switch (this.classId) {
            case 0:
                return SentAttachmentMapper.replaceMessage(this.chatId, (Message) this.first, (Message) this.second, chat);
            case 1:
                return SentTextMapper.replaceMessageInChat(this.chatId, (Message) this.first, (String) this.second, chat);
            case 2:
                // The Boolean casts keep boxed values, so a null passes through to applyGroupPerms
                // without unboxing.
                return SelrezoViewModel.applyGroupPerms(this.chatId, (Boolean) this.first, (Boolean) this.second, chat);
            default:
                return SelrezoViewModel.editMessageText(this.chatId, (String) this.first, (String) this.second, chat);
        }
    }
}
