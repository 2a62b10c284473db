/*
 * Captures an index, a view model and two more values as one no-argument action for chat-list,
 * energy and privacy screens. Each constructor overload fixes its own classId, and invoke casts
 * state and visible back to the types that overload stored. Editing a constructor therefore means
 * editing the matching case.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.selrezo.app.data.model.EnergySettings;
import com.selrezo.app.data.model.PrivacySettings;
import com.selrezo.app.data.model.VisibleTo;
import com.selrezo.app.viewmodel.SelrezoViewModel;
import com.selrezo.app.viewmodel.UiState;

import kotlin.jvm.functions.Function0;

public final class ScreenActionThunk implements Function0 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final int index;
    /**
     * Holds a State, UiState, EnergySettings or PrivacySettings, depending on which constructor
     * ran.
     */
    public final Object state;
    public final SelrezoViewModel viewModel;
    /**
     * Holds a MutableState, EnergyItem or VisibleTo, depending on which constructor ran.
     */
    public final Object visible;

    /**
     * Fixes classId 0. Here state is a State and visible a MutableState, read back by the
     * chat-list pager action.
     */
    public ScreenActionThunk(int index, SelrezoViewModel viewModel, State state, MutableState visible) {
        this.classId = 0;
        this.index = index;
        this.viewModel = viewModel;
        this.state = state;
        this.visible = visible;
    }

    /**
     * Same leading int as the classId 0 overload. The second parameter type, UiState, selects this
     * one and fixes classId 3.
     */
    public ScreenActionThunk(int index, UiState state, SelrezoViewModel viewModel, MutableState visible) {
        this.classId = 3;
        this.index = index;
        this.state = state;
        this.viewModel = viewModel;
        this.visible = visible;
    }

    /**
     * The fourth argument is an EnergyItem and not a state, even though it is stored in visible.
     */
    public ScreenActionThunk(EnergySettings state, SelrezoViewModel viewModel, int index, EnergyItem visible) {
        // classId 1 is reached only through this EnergySettings overload.
        this.classId = 1;
        this.state = state;
        this.viewModel = viewModel;
        this.index = index;
        this.visible = visible;
    }

    /**
     * Fixes classId 2, pairing privacy settings with the chosen visibility value.
     */
    public ScreenActionThunk(SelrezoViewModel viewModel, int index, PrivacySettings state, VisibleTo visible) {
        this.classId = 2;
        this.viewModel = viewModel;
        this.index = index;
        this.state = state;
        this.visible = visible;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                // Every branch passes the index and view model without any cast. Only state and
                // visible need casting.
                return ChatListPagerItems.onChatAction(this.index, this.viewModel, (State) this.state, (MutableState) this.visible);
            case 1:
                return EnergyItemToggleAction.toggleEnergyItem((EnergySettings) this.state, this.viewModel, this.index, (EnergyItem) this.visible);
            case 2:
                return PrivacyVisibilitySelect.selectVisibility(this.viewModel, this.index, (PrivacySettings) this.state, (VisibleTo) this.visible);
            // Serves classId 3 and any other value, with the UiState passed before the view model.
            default:
                return ScreensKt.chatListItemAction(this.index, (UiState) this.state, this.viewModel, (MutableState) this.visible);
        }
    }
}
