/*
 * Runs a selection action with a view model, an index and a target held as Object that is either a
 * MutableState or a PollUi. Variants 0 and 1 treat the target as MutableState for the
 * DisappearingTimerOptionAction handlers. Variant 2 treats it as PollUi for a poll option click.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import com.selrezo.app.data.model.PollUi;
import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function0;

public final class PollActionDelegate implements Function0 {
    // Selects which lambda body this instance runs.
    public final int variant;
    public final SelrezoViewModel viewModel;
    public final int index;
    public final Object target;

    /**
     * Pass only 0 or 1 here. Any larger variant falls to default, which casts the stored
     * MutableState to PollUi and throws ClassCastException.
     */
    public PollActionDelegate(SelrezoViewModel viewModel, int index, MutableState state, int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
        this.index = index;
        this.target = state;
    }

    /**
     * This form always sets variant 2 with a PollUi target.
     */
    public PollActionDelegate(SelrezoViewModel viewModel, PollUi poll, int index) {
        variant = 2;
        this.viewModel = viewModel;
        this.target = poll;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                {
                    MutableState state = (MutableState) this.target;
                    return DisappearingTimerOptionAction.onOptionSelected(viewModel, this.index, state);
                }
            case 1:
                {
                    MutableState state = (MutableState) this.target;
                    return DisappearingTimerOptionAction.onItemSelected(viewModel, this.index, state);
                }
            default:
                {
                    PollUi poll = (PollUi) this.target;
                    return ScreensKt.onPollOptionClick(viewModel, poll, this.index);
                }
        }
    }
}
