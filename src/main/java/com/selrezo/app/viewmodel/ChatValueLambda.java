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
 * Chat mapper with an id (a message's for 0, 3 and the default, else a chat's) and a value whose
 * type follows variant: 0 a Map, 1 a Message, 2 a LinkedHashMap, 3 a Translation, 4 a Collection, otherwise a MessageStatus.
 */
public final class ChatValueLambda implements Function1 {
    public final int variant;
    public final String id;
    public final Object value;

    public ChatValueLambda(Object value, int variant, String id) {
        this.variant = variant;
        this.id = id;
        this.value = value;
    }

    @Override
    public final Object invoke(Object chat) {
        // A value of the wrong type for variant is only caught when invoke runs, as a
        // ClassCastException, not at construction.
        switch (this.variant) {
            case 0:
                return ReactionReplyMapper.applyReactionMap(this.id, (Map) this.value, (Chat) chat);
            case 1:
                return SentAttachmentMapper.updateMessageInChat(this.id, (Message) this.value, (Chat) chat);
            case 2:
                return SelrezoViewModel.applyChatUpdate(this.id, (LinkedHashMap) this.value, (Chat) chat);
            case 3:
                return SelrezoViewModel.updateMsgTranslation(this.id, (Translation) this.value, (Chat) chat);
            case 4:
                return SelrezoViewModel.applyDeleteForMe(this.id, (Collection) this.value, (Chat) chat);
            default:
                return SelrezoViewModel.applyMessageStatus(this.id, (MessageStatus) this.value, (Chat) chat);
        }
    }
}
