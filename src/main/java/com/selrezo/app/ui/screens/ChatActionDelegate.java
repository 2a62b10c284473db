/*
 * Packs six one-argument callbacks for a chat screen into one Function1. The constructor fixes the
 * view model, the chat and a variant number. Each invoke casts its argument to the type that
 * variant expects, then passes it on to a static handler together with the view model and chat.
 * Nothing is mutated here, so one instance can be invoked any number of times.
 */
package com.selrezo.app.ui.screens;

import android.location.Location;

import com.selrezo.app.data.model.Chat;
import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function1;

public final class ChatActionDelegate implements Function1 {
    // Selects which lambda body this instance runs.
    public final int variant;
    public final SelrezoViewModel viewModel;
    public final Chat chat;

    public ChatActionDelegate(SelrezoViewModel viewModel, Chat chat, int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
        this.chat = chat;
    }

    @Override
    public final Object invoke(Object value) {
        // Variants 0 to 4 each pick a handler. Any other value, negative ones included, falls to
        // default, so variant 9 also shares a location through ScreensKt.shareChatLocation.
        switch (variant) {
            case 0:
                {
                    // Unboxing a null Boolean here throws NullPointerException, and a non-Boolean
                    // argument throws ClassCastException.
                    boolean checked = (Boolean) value;
                    return MuteSwitchAction.onCheckedChange(viewModel, chat,
                            checked);
                }
            case 1:
                {
                    boolean checked = (Boolean) value;
                    return MembersPermSwitchAction.onCheckedChange(viewModel, chat,
                            checked);
                }
            case 2:
                {
                    boolean checked = (Boolean) value;
                    return PollsPermSwitchAction.onCheckedChange(viewModel, chat,
                            checked);
                }
            case 3:
                {
                    Location location = (Location) value;
                    return AttachMenuActions.onLocation(viewModel, chat, location);
                }
            case 4:
                {
                    String draft = (String) value;
                    return ChatInputActions.onDraftChange(viewModel, chat, draft);
                }
            default:
                {
                    Location location = (Location) value;
                    return ScreensKt.shareChatLocation(viewModel, chat, location);
                }
        }
    }
}
