/*
 * Pairs the view model with one MutableState as a no-argument action for chat, session, login,
 * sign-out and tab handlers. The fixed classId picks one of ten targets, and each receives the
 * view model followed by the state.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function0;

public final class ViewModelStateThunk implements Function0 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final MutableState state;
    public final SelrezoViewModel viewModel;

    /**
     * classId sits between the view model and the state in this constructor, unlike the other
     * shared lambdas here.
     */
    public ViewModelStateThunk(SelrezoViewModel viewModel, int classId, MutableState state) {
        this.classId = classId;
        this.viewModel = viewModel;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Cases 0 to 8 are explicit. Value 9, and any other value, reaches the default branch.
        switch (this.classId) {
            case 0:
                return ChatSelectionActions.starSelected(this.viewModel, this.state);
            case 1:
                // Cases 1 and 2 confirm and cancel through ChatMenuActions on the same state, so
                // their numbers must not be swapped.
                return ChatMenuActions.onConfirm(this.viewModel, this.state);
            case 2:
                return ChatMenuActions.onCancel(this.viewModel, this.state);
            case 3:
                return TerminateAllSessionsAction.confirmTerminateAll(this.viewModel, this.state);
            case 4:
                return OtpStepActions.resendOtpAction(this.viewModel, this.state);
            case 5:
                return TwoStepFormActions.onDisableTwoStep(this.viewModel, this.state);
            case 6:
                return SignOutConfirmAction.confirmChange(this.viewModel, this.state);
            case 7:
                // Cases 7 and 8 and the default all go to ScreensKt tab or content actions.
                return ScreensKt.foldersTabAction(this.viewModel, this.state);
            case 8:
                return ScreensKt.backupTabAction(this.viewModel, this.state);
            // The default calls contactsContentAction, so an unexpected classId runs the contacts
            // action instead of failing.
            default:
                return ScreensKt.contactsContentAction(this.viewModel, this.state);
        }
    }
}
