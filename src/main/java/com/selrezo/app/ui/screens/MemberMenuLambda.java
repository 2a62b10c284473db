package com.selrezo.app.ui.screens;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function2;

/**
 * Two-argument callback taking two Strings. The captured strings go first, then chat, then the two
 * arguments.
 */
public final class MemberMenuLambda implements Function2 {
    public final Chat chat;
    public final String myId;
    public final String myRole;

    public MemberMenuLambda(Chat chat, String myId, String myRole) {
        this.myId = myId;
        this.myRole = myRole;
        this.chat = chat;
    }

    @Override
    public final Object invoke(Object uid, Object role) {
        // Four String positions surround chat, so swapping myId and myRole, or the two
        // arguments, compiles but passes the wrong values.
        return MemberCardActions.canManageMember(this.myId, this.myRole, this.chat, (String) uid, (String) role);
    }
}
