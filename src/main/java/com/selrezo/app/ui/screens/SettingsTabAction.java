/*
 * Captures a view model and a settings tab and, on invoke, passes both to one of two tab-selecting
 * functions.
 */
package com.selrezo.app.ui.screens;

import com.selrezo.app.viewmodel.SelrezoViewModel;
import com.selrezo.app.viewmodel.SettingsTab;

import kotlin.jvm.functions.Function0;

public final class SettingsTabAction implements Function0 {
    // Selects which lambda body invoke runs.
    public final int kind;
    public final SelrezoViewModel viewModel;
    public final SettingsTab tab;

    /**
     * The two constructors differ only in argument order. View model first sets kind 0, which
     * calls SettingsTabSelect.selectTab; tab first sets kind 1, which calls
     * SettingsCapsuleKt.selectSettingsTab. Swapping the arguments at a call site therefore changes
     * which function runs.
     */
    public SettingsTabAction(SelrezoViewModel viewModel, SettingsTab tab) {
        this.kind = 0;
        this.viewModel = viewModel;
        this.tab = tab;
    }

    public SettingsTabAction(SettingsTab tab, SelrezoViewModel viewModel) {
        this.kind = 1;
        this.tab = tab;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
          case 0:
                return SettingsTabSelect.selectTab(this.viewModel, this.tab);
          default:
                return SettingsCapsuleKt.selectSettingsTab(this.viewModel, this.tab);
        }
    }
}
