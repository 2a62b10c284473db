/*
 * Forwards a poll submission of question, options, multiple flag and anonymous flag to
 * ScreensKt.onPollCreate, together with the captured view model, chat and state.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import com.selrezo.app.data.model.Chat;
import com.selrezo.app.viewmodel.SelrezoViewModel;

import java.util.List;

import kotlin.jvm.functions.Function4;

public final class PollCreateHandler implements Function4 {
    public final Chat chat;
    public final MutableState state;
    public final SelrezoViewModel viewModel;

    public PollCreateHandler(Chat chat, SelrezoViewModel viewModel, MutableState state) {
        this.viewModel = viewModel;
        this.chat = chat;
        this.state = state;
    }

    @Override
    public final Object invoke(Object question, Object options, Object multiple, Object anonymous) {
        // Both flags are unboxed, so a null Boolean throws NullPointerException. The question and
        // options are only cast and may arrive as null.
        return ScreensKt.onPollCreate(this.viewModel, this.chat, this.state, (String) question, (List) options, ((Boolean) multiple).booleanValue(), ((Boolean) anonymous).booleanValue());
    }
}
