package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class StateActionThunk implements Function0 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final MutableState state;

    /**
     * Unlike most of the other thunks, classId is the first argument here. Values 0 to 28 have
     * their own targets, and 29 or any unmatched value calls hideDialogFlag.
     */
    public StateActionThunk(int i, MutableState mutableState) {
        this.classId = i;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Every branch receives only the single captured state. What each one writes to it is
        // decided in its target.
        switch (this.classId) {
            case 0:
                return ScreensKt$ChatScreen$12$2$5.toggleAttachOpen(this.state);
            case 1:
                // This dismiss and the one for classId 15 live in different classes, so the
                // numbers are not interchangeable.
                return ScreensKt$ChatScreen$15.dismiss(this.state);
            case 2:
                return ScreensKt$ChatScreen$18$2.dismissReport(this.state);
            case 3:
                return ScreensKt$ChatScreen$20.closeForwardDialog(this.state);
            case 4:
                return ScreensKt$ChatScreen$22$3.closeEditor(this.state);
            case 5:
                return ScreensKt$DevicesTab$2$6.dismissConfirmDialog(this.state);
            case 6:
                return ScreensKt$MsgBubble$5$2$3.closeMenu(this.state);
            case 7:
                // Cases 7 and 8 both clear edit text but on different classes. The caller's
                // classId decides which one runs.
                return ScreensKt$MsgBubble$5$2$3.clearEditText(this.state);
            case 8:
                return ScreensKt$MsgBubble$5$2$3$1$1$9$3.clearEditText(this.state);
            case 9:
                return ScreensKt$MsgLinkText$1$3.clearBlocked(this.state);
            case 10:
                return ScreensKt$PasswordStep$1$3.toggleVisibility(this.state);
            case 11:
                return ScreensKt$PhoneStep$2$3.hideLangs(this.state);
            case 12:
                // Cases 12 and 13 act only on the state each thunk was built with. To toggle one
                // picker, both thunks need the same MutableState.
                return ScreensKt$PhoneStep$2$5.showCountryPicker(this.state);
            case 13:
                return ScreensKt$PhoneStep$2$5.hideCountryPicker(this.state);
            case 14:
                return ScreensKt$PhoneStep$2$5$3.dismissCountries(this.state);
            case 15:
                return ScreensKt$SecurityTab$1$5.dismiss(this.state);
            case 16:
                return ScreensKt$SelectionTopBar$1.openMenu(this.state);
            case 17:
                return ScreensKt$SelectionTopBar$1.closeMenu(this.state);
            case 18:
                return ScreensKt$SettingsScreenTabs$2$1$2$1$3.showDeleteConfirm(this.state);
            case 19:
                return DeleteAccountDismissAction.dismissDialog(this.state);
            case 20:
                return SettingsCapsuleKt$SettingsScreen$2$1$3.requestDelete(this.state);
            case 21:
                return SettingsCapsuleKt$SettingsScreen$5.dismissDeleteDialog(this.state);
            case 22:
                return SettingsCapsuleKt$ThemePicker$1.openPicker(this.state);
            case 23:
                return SettingsCapsuleKt$ThemePicker$3.closePicker(this.state);
            case 24:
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
                return ContactScreensKt.hideDialogFlag(this.state);
        }
    }
}
