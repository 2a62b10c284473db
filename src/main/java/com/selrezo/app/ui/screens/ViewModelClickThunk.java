package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function0;

/**
 * Binds a view model and two MutableState holders to one no-argument action. classId selects
 * cancelling a recording or one of two delete-account confirmations, and each target receives all
 * three values in the order they were stored.
 */
public final class ViewModelClickThunk implements Function0 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final MutableState first;
    public final MutableState second;
    public final SelrezoViewModel viewModel;

    /**
     * classId comes last, after the view model and the two states in the order they are forwarded.
     */
    public ViewModelClickThunk(SelrezoViewModel viewModel, MutableState first, MutableState second, int classId) {
        this.classId = classId;
        this.viewModel = viewModel;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                // Only 0 goes to the recording-row cancel.
                return RecordingRowActions.cancelRecording(this.viewModel, this.first, this.second);
            case 1:
                // Cases 1 and 2 call confirmDelete on two different classes. Which one runs
                // depends only on the number the caller picked, and any value besides 0 and 1
                // takes the second.
                return DeleteAccountConfirmAction.confirmDelete(this.viewModel, this.first, this.second);
            default:
                return DeleteAccountConfirm.confirmDelete(this.viewModel, this.first, this.second);
        }
    }
}
