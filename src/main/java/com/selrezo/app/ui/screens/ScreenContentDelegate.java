/*
 * Re-runs one of two composables that take a view model and an id, passing the stored flags, then
 * the Composer and change flags given to invoke. Variant 0 selects viewModelTextContent, and any
 * other value selects viewModelTextRow.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;

import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function2;

public final class ScreenContentDelegate implements Function2 {
    // Selects which composable this instance restarts.
    public final int variant;
    public final SelrezoViewModel viewModel;
    public final String id;
    public final int flags;

    public ScreenContentDelegate(SelrezoViewModel viewModel, String id, int flags, int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
        this.id = id;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        // Both casts run before the switch, so a wrong argument type fails for every variant.
        int changed = (Integer) changedArg;
        switch (variant) {
            case 0:
                return ScreensKt.viewModelTextContent(viewModel, id, flags, composer, changed);
            default:
                return ScreensKt.viewModelTextRow(viewModel, id, flags, composer, changed);
        }
    }
}
