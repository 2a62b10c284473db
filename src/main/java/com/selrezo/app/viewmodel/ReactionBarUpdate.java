package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;
import com.selrezo.app.data.model.Message;
import com.selrezo.app.data.model.MessageStatus;
import com.selrezo.app.data.model.Translation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Chat mapper with a chat id and a value whose type follows classId: 0 a Map, 1 a Message, 2 a
 * LinkedHashMap, 3 a Translation, 4 a Collection, otherwise a MessageStatus.
 */
public final class ReactionBarUpdate implements Function1 {
    public final int classId;
    public final String chatId;
    public final Object value;

    public ReactionBarUpdate(Object obj, int i, String str) {
        this.classId = i;
        this.chatId = str;
        this.value = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        // A value of the wrong type for classId is only caught when invoke runs, as a
        // ClassCastException, not at construction.
        switch (this.classId) {
            case 0:
                return ReactionReplyMapper.applyReactionMap(this.chatId, (Map) this.value, (Chat) obj);
            case 1: {
                Chat chat = (Chat) obj;
                return SentAttachmentMapper.updateMessageInChat(this.chatId, (Message) this.value, chat);
            }
            case 2:
                return SelrezoViewModel.applyChatUpdate(this.chatId, (LinkedHashMap) this.value, (Chat) obj);
            case 3: {
                Chat chat = (Chat) obj;
                return SelrezoViewModel.updateMsgTranslation(this.chatId, (Translation) this.value, chat);
            }
            case 4: {
                Chat chat = (Chat) obj;
                return SelrezoViewModel.applyDeleteForMe(this.chatId, (Collection) this.value, chat);
            }
            default: {
                Chat chat = (Chat) obj;
                return SelrezoViewModel.applyMessageStatus(this.chatId, (MessageStatus) this.value, chat);
            }
        }
    }
}
