package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function1;

/**
 * Combines a captured Chat with the Chat being mapped: variant 0 toggles pin, any other value
 * toggles mute.
 */
public final class ChatPairLambda implements Function1 {
    public final int variant;
    public final Chat chat;

    public ChatPairLambda(Chat chat, int variant) {
        this.variant = variant;
        this.chat = chat;
    }

    @Override
    public final Object invoke(Object other) {
        switch (this.variant) {
            case 0:
                return SelrezoViewModel.applyPinToggle(this.chat, (Chat) other);
            default:
                return SelrezoViewModel.applyMuteToggle(this.chat, (Chat) other);
        }
    }
}
