/*
 * Stores four captured values and a kind, and as a no-argument function casts them to the chosen
 * handler's argument types only when invoked. The four constructors differ in which slot each
 * argument fills; two of them fix the kind (3 and 4) and the other two take it from the caller.
 * Slot meaning comes only from kind, so each construction must place values of the types that
 * kind's casts expect, or invoke throws ClassCastException.
 */
package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function0;

/** Deferred action whose captured values are interpreted according to {@code kind}. */
public final class DeferredActionCallback implements Function0 {

    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public final Object state;

    /**
     * General form; state is typed as MutableState here but stored as Object, because kind 5 uses
     * the same field for a view model.
     */
    public DeferredActionCallback(Object second, Object first, Object third, androidx.compose.runtime.MutableState state, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
        this.third = third;
        this.state = state;
    }

    // The view model goes into "state" and the observed state into "third" here.
    public DeferredActionCallback(Object second, Object first, Object viewModel, androidx.compose.runtime.State openState, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
        this.state = viewModel;
        this.third = openState;
    }

    /**
     * Fixes kind 4, deletion for everyone, with the arguments stored in slot order.
     */
    public DeferredActionCallback(com.selrezo.app.viewmodel.SelrezoViewModel first, String second, com.selrezo.app.data.model.Message third, androidx.compose.runtime.MutableState state) {
        kind = 4;
        this.first = first;
        this.second = second;
        this.third = third;
        this.state = state;
    }

    /**
     * Fixes kind 3; the view model is passed first but stored in third, and the first string lands
     * in second, so the parameter order matches the order reportAndDismiss receives.
     */
    public DeferredActionCallback(com.selrezo.app.viewmodel.SelrezoViewModel third, String second, String first, androidx.compose.runtime.MutableState state) {
        kind = 3;
        this.third = third;
        this.second = second;
        this.first = first;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 5 are matched; any other value saves the profile fields, treating second as
        // the view model and first as the UI state.
        switch (kind) {
            case 0: return MemberMenuActions.openMemberDialog((String) second, (String) first, (androidx.compose.runtime.MutableState) state, (androidx.compose.runtime.MutableState) third);
            case 1: return ChatSelectionActions.togglePinMessage((com.selrezo.app.viewmodel.SelrezoViewModel) second, (com.selrezo.app.data.model.Chat) first, (com.selrezo.app.data.model.Message) third, (androidx.compose.runtime.MutableState) state);
            case 2: return ChatSelectionActions.shareSelectedText((com.selrezo.app.data.model.Chat) second, (java.util.ArrayList) first, (android.content.Context) third, (androidx.compose.runtime.MutableState) state);
            case 3: return ReportSubmitAction.reportAndDismiss((com.selrezo.app.viewmodel.SelrezoViewModel) third, (String) second, (String) first, (androidx.compose.runtime.MutableState) state);
            case 4: return MsgMenuActions.onDeleteForEveryone((com.selrezo.app.viewmodel.SelrezoViewModel) first, (String) second, (com.selrezo.app.data.model.Message) third, (androidx.compose.runtime.MutableState) state);
            case 5: return ScreensKt.callOverlayOpen((android.content.Context) second, (orb.ActionHandler) first, (com.selrezo.app.viewmodel.SelrezoViewModel) state, (androidx.compose.runtime.State) third);
            default: return ScreensKt.saveProfileFields((com.selrezo.app.viewmodel.SelrezoViewModel) second, (com.selrezo.app.viewmodel.UiState) first, (androidx.compose.runtime.MutableState) state, (androidx.compose.runtime.MutableState) third);
        }
    }
}
