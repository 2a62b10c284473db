/*
 * Carries two MutableState holders into one no-argument action. classId chooses between opening a
 * chat menu, closing it, or showing a poll menu.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class StateClickThunk implements Function0 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final MutableState first;
    public final MutableState second;

    /**
     * The two states are passed on in the same order they arrive. Swapping them at a call site
     * swaps their roles in every target.
     */
    public StateClickThunk(MutableState first, MutableState second, int classId) {
        this.classId = classId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        // Value 0 opens and 1 closes the chat menu. Any other value shows the poll menu.
        switch (this.classId) {
            case 0:
                return ChatMenuActions.onOpen(this.first, this.second);
            case 1:
                return ChatMenuActions.onClose(this.first, this.second);
            default:
                return AttachMenuActions.showPollMenu(this.first, this.second);
        }
    }
}
