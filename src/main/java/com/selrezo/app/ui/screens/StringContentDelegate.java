package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;

import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function2;

/**
 * Restart body for a composable taking two strings. chatId and name keep their order into the
 * target, so swapping them at construction swaps them in the call.
 */
public final class StringContentDelegate implements Function2 {
    // Selects which composable this instance restarts.
    public final int variant;
    public final SelrezoViewModel viewModel;
    public final String chatId;
    public final String name;
    public final int flags;

    public StringContentDelegate(SelrezoViewModel viewModel, String chatId, String name, int flags, int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
        this.chatId = chatId;
        this.name = name;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // 0 restarts textPairContent. Any other value restarts textPairRow with the same
        // arguments.
        switch (variant) {
            case 0:
                {
                    Composer composer = (Composer) composerArg;
                    int changed = (Integer) changedArg;
                    // The Composer and change-flag int arrive on each call; the view model, both
                    // strings and flags are fixed.
                    return ScreensKt.textPairContent(viewModel, chatId, name, flags, composer, changed);
                }
            default:
                {
                    Composer composer = (Composer) composerArg;
                    int changed = (Integer) changedArg;
                    return ScreensKt.textPairRow(viewModel, chatId, name, flags, composer, changed);
                }
        }
    }
}
