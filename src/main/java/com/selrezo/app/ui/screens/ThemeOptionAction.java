/*
 * No-argument click action for one theme choice: it captures the view model, the chosen ThemeMode
 * and a MutableState, then passes all three to ThemeOptionSelect. classId 0 routes to the option
 * click handler and any other value to the radio click handler.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import com.selrezo.app.viewmodel.SelrezoViewModel;
import com.selrezo.app.viewmodel.ThemeMode;

import kotlin.jvm.functions.Function0;

public final class ThemeOptionAction implements Function0 {
    public final int classId;
    public final ThemeMode themeMode;
    public final SelrezoViewModel viewModel;
    public final MutableState state;

    /**
     * The arguments come in a different order from the fields, with classId last.
     */
    public ThemeOptionAction(SelrezoViewModel viewModel, ThemeMode themeMode, MutableState state, int classId) {
        this.classId = classId;
        this.viewModel = viewModel;
        this.themeMode = themeMode;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                return ThemeOptionSelect.onThemeOptionClick(this.viewModel, this.themeMode, this.state);
            default:
                return ThemeOptionSelect.onThemeRadioClick(this.viewModel, this.themeMode, this.state);
        }
    }
}
