/*
 * Adapts a callback taking a picked Uri into a call to one of two ScreensKt handlers, passing
 * along the captured context, view model, chat and state.
 */
package com.selrezo.app.ui.screens;

import android.content.Context;
import android.net.Uri;

import androidx.compose.runtime.MutableState;

import com.selrezo.app.data.model.Chat;
import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function1;

public final class AttachmentPickedHandler implements Function1 {
    public final Chat chat;
    public final Context context;
    // Selects which lambda body invoke runs.
    public final int kind;
    public final MutableState state;
    public final SelrezoViewModel viewModel;

    public AttachmentPickedHandler(Context context, SelrezoViewModel viewModel, Chat chat, MutableState state, int kind) {
        this.kind = kind;
        this.context = context;
        this.viewModel = viewModel;
        this.chat = chat;
        this.state = state;
    }

    @Override
    public final Object invoke(Object uri) {
        // Only kind 0 reaches onChatAttachmentPicked, and every other kind, negatives included,
        // reaches chatAttachmentPicked. A non-Uri argument throws ClassCastException, while null
        // passes the cast.
        return this.kind != 0 ? ScreensKt.chatAttachmentPicked(this.context, this.viewModel, this.chat, this.state, (Uri) uri) : ScreensKt.onChatAttachmentPicked(this.context, this.viewModel, this.chat, this.state, (Uri) uri);
    }
}
