package com.selrezo.app.ui.screens;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function2;

/**
 * Two-argument callback taking two Strings. The captured strings go first, then chat, then the two
 * arguments.
 */
public final class MemberMenuLambda implements Function2 {
    public final Chat chat;
    public final String firstName;
    public final String secondName;

    public MemberMenuLambda(Chat chat, String str, String str2) {
        this.firstName = str;
        this.secondName = str2;
        this.chat = chat;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Four String positions surround chat, so swapping firstName and secondName, or the two
        // arguments, compiles but passes the wrong values.
        return MemberCardActions.canManageMember(this.firstName, this.secondName, this.chat, (String) obj, (String) obj2);
    }
}
