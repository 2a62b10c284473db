package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function1;

/**
 * Combines a captured Chat with the Chat being mapped: classId 0 toggles pin, any other value
 * toggles mute.
 */
public final class ChatPairLambda implements Function1 {
    public final int classId;
    public final Chat chat;

    public ChatPairLambda(Chat chat, int i) {
        this.classId = i;
        this.chat = chat;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                return SelrezoViewModel.applyPinToggle(this.chat, (Chat) obj);
            default:
                return SelrezoViewModel.applyMuteToggle(this.chat, (Chat) obj);
        }
    }
}
