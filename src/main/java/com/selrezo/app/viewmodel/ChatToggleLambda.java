package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function1;

/**
 * Chat mapper that applies a boolean to the chat with the given id. classId 0 runs applyBlocked, 1
 * applyMuted, any other value undoBlockToggle.
 */
public final class ChatToggleLambda implements Function1 {
    public final int classId;
    public final String chatId;
    public final boolean flag;

    public ChatToggleLambda(String str, boolean z, int i) {
        this.classId = i;
        this.chatId = str;
        this.flag = z;
    }

    @Override
    public final Object invoke(Object obj) {
        Chat chat = (Chat) obj;
        switch (this.classId) {
            case 0:
                return BlockMapper.applyBlocked(this.chatId, this.flag, chat);
            case 1:
                return SelrezoViewModel.applyMuted(this.chatId, this.flag, chat);
            default:
                return SelrezoViewModel.undoBlockToggle(this.chatId, this.flag, chat);
        }
    }
}
