/*
 * Runs one of two TwoStepFormActions steps, onSubmit for kind 0 and onConfirm for any other kind,
 * handing each the view model and the same input, confirm and error states.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function0;

public final class TwoStepAction implements Function0 {
    // Selects which lambda body invoke runs.
    public final int kind;
    public final SelrezoViewModel viewModel;
    public final MutableState inputState;
    public final MutableState confirmState;
    public final MutableState errorState;

    /**
     * The three states share one type, so their order must match the order both handlers take; a
     * swap compiles but mixes up input, confirmation and error.
     */
    public TwoStepAction(SelrezoViewModel viewModel, MutableState inputState, MutableState confirmState, MutableState errorState, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.inputState = inputState;
        this.confirmState = confirmState;
        this.errorState = errorState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
          case 0:
                return TwoStepFormActions.onSubmit(this.viewModel, this.inputState, this.confirmState, this.errorState);
          default:
                return TwoStepFormActions.onConfirm(this.viewModel, this.inputState, this.confirmState, this.errorState);
        }
    }
}
