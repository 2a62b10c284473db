/*
 * Wraps a single MutableState in a no-argument action for dialog, menu and toggle handlers across
 * chat, login, settings and contact screens. The classId fixed at construction chooses one of 30
 * targets, and each target receives only that state.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class StateActionThunk implements Function0 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    /**
     * Every target receives this one state object, so whatever a target reads or writes happens
     * through this holder alone.
     */
    public final MutableState state;

    /**
     * Callers pass classId before the state.
     */
    public StateActionThunk(int classId, MutableState state) {
        this.classId = classId;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Cases 0 to 28 name their own targets. Value 29, or any value outside 0 to 28, reaches
        // the default.
        switch (this.classId) {
            case 0:
                return ChatInputActions.toggleAttachOpen(this.state);
            case 1:
                return DeleteAskDismiss.dismiss(this.state);
            case 2:
                return ReportDialogDismiss.dismissReport(this.state);
            case 3:
                return ForwardDialogDismiss.closeForwardDialog(this.state);
            case 4:
                return EditDialogClose.closeEditor(this.state);
            case 5:
                return DevicesConfirmDismiss.dismissConfirmDialog(this.state);
            case 6:
                return MsgBubbleActions.closeMenu(this.state);
            case 7:
                // Cases 7 and 8 both call a clearEditText, but on different classes. Swapping
                // their numbers changes which class handles the call.
                return MsgBubbleActions.clearEditText(this.state);
            case 8:
                return MsgEditClear.clearEditText(this.state);
            case 9:
                return LinkBlockedDismiss.clearBlocked(this.state);
            case 10:
                return PasswordVisibilityToggle.toggleVisibility(this.state);
            case 11:
                return PhoneStepLangsDismiss.hideLangs(this.state);
            case 12:
                // Cases 12 and 13 pair the show and hide calls of PhoneStepActions on the same
                // state.
                return PhoneStepActions.showCountryPicker(this.state);
            case 13:
                return PhoneStepActions.hideCountryPicker(this.state);
            case 14:
                return PhoneStepCountriesDismiss.dismissCountries(this.state);
            case 15:
                return SignOutDialogDismiss.dismiss(this.state);
            case 16:
                // Cases 16 and 17 open and close one selection menu through the same holder.
                return SelectionMenuToggle.openMenu(this.state);
            case 17:
                return SelectionMenuToggle.closeMenu(this.state);
            case 18:
                // Cases 18 to 21 go to four distinct delete-account classes, so each number must
                // stay matched to its own caller.
                return DeleteAccountRequest.showDeleteConfirm(this.state);
            case 19:
                return DeleteAccountDismissAction.dismissDialog(this.state);
            case 20:
                return DeleteAccountAsk.requestDelete(this.state);
            case 21:
                return DeleteAccountDismiss.dismissDeleteDialog(this.state);
            case 22:
                return ThemePickerOpen.openPicker(this.state);
            case 23:
                return ThemePickerClose.closePicker(this.state);
            case 24:
                // Cases 24 to 28 and the default all route into ContactScreensKt.
                return ContactScreensKt.clearContactDialogState(this.state);
            case 25:
                return ContactScreensKt.clearDialogError(this.state);
            case 26:
                return ContactScreensKt.dismissState(this.state);
            case 27:
                return ContactScreensKt.dismissAlert(this.state);
            case 28:
                return ContactScreensKt.hideDialog(this.state);
            default:
                // The default serves classId 29, and also catches any number not listed above.
                return ContactScreensKt.hideDialogFlag(this.state);
        }
    }
}
