package com.selrezo.app.viewmodel;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function1;

/**
 * Chat mapper that applies a boolean to the chats of the given id (a peer's for 0 and the default,
 * else a chat's). variant 0 runs applyBlocked, 1 applyMuted, any other value undoBlockToggle.
 */
public final class ChatToggleLambda implements Function1 {
    public final int variant;
    public final String id;
    public final boolean flag;

    public ChatToggleLambda(String id, boolean flag, int variant) {
        this.variant = variant;
        this.id = id;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object chat) {
        switch (this.variant) {
            case 0:
                return BlockMapper.applyBlocked(this.id, this.flag, (Chat) chat);
            case 1:
                return SelrezoViewModel.applyMuted(this.id, this.flag, (Chat) chat);
            default:
                return SelrezoViewModel.undoBlockToggle(this.id, this.flag, (Chat) chat);
        }
    }
}
