/*
 * Function0 callbacks that each run one of thirty view-model actions, chosen by an integer fixed
 * when the object is built. The view model and kind are captured once. Every call of invoke
 * dispatches through one switch to a static helper, passes the view model as the only argument and
 * returns that helper's result unchanged.
 */
package com.selrezo.app.ui.screens;

import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function0;

/**
 * kind picks among settings, incoming call, contact, QR, call overlay, onboarding, main screen and
 * chat list actions, all taking only the view model.
 */
public final class ViewModelClickHandler implements Function0 {
    // Selects which lambda body invoke runs.
    public final int kind;
    /**
     * Passed unchanged to every target, and held for as long as this callback object is kept.
     */
    public final SelrezoViewModel viewModel;

    /**
     * The view model comes first and kind second. The kind is not range-checked, so a value such
     * as 40 is stored as given and later runs the default branch.
     */
    public ViewModelClickHandler(SelrezoViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    /**
     * The return type is a plain Object, so callers get the helper's result untyped.
     */
    @Override
    public final Object invoke() {
        // Cases 0 to 28 are explicit, and any other value opens the energy settings. Kinds 4 and 5
        // accept and decline an incoming call, so swapping their numbers inverts the call buttons.
        switch (this.kind) {
          case 0:
                return SettingsCloseAction.onClick(this.viewModel);
          case 1:
                return QrDialogToggle.onShow(this.viewModel);
          // Kinds 1 and 2 show and dismiss the QR dialog through one helper class. Kinds 8, 9 and
          // 10 dismiss, confirm and cancel it through another.
          case 2:
                return QrDialogToggle.onDismiss(this.viewModel);
          case 3:
                return OpenDevicesAction.onClick(this.viewModel);
          case 4:
                return CallLayerKt.acceptIncomingCallAction(this.viewModel);
          case 5:
                return CallLayerKt.declineIncomingCall(this.viewModel);
          case 6:
                return ContactScreensKt.closeContactInfo(this.viewModel);
          case 7:
                return ContactScreensKt.closeNewChat(this.viewModel);
          case 8:
                return QrDialogsKt.onQrDismiss(this.viewModel);
          case 9:
                return QrDialogsKt.onQrConfirm(this.viewModel);
          case 10:
                return QrDialogsKt.onQrCancel(this.viewModel);
          case 11:
                return ScreensKt.openProfileFromHome(this.viewModel);
          // Kinds 12 and 16 form a pair that minimizes and expands the call. Kinds 13 and 17 both
          // hang up, from the full and the mini call respectively.
          case 12:
                return ScreensKt.minimizeCall(this.viewModel);
          case 13:
                return ScreensKt.hangUpCall(this.viewModel);
          case 14:
                return ScreensKt.toggleCallMic(this.viewModel);
          case 15:
                return ScreensKt.toggleCallCam(this.viewModel);
          case 16:
                return ScreensKt.expandMiniCall(this.viewModel);
          case 17:
                return ScreensKt.hangUpMiniCall(this.viewModel);
          case 18:
                return ScreensKt.toggleGroupCallMic(this.viewModel);
          case 19:
                return ScreensKt.endGroupCall(this.viewModel);
          case 20:
                return ScreensKt.phoneStepSubmit(this.viewModel);
          case 21:
                return ScreensKt.completeOnboarding(this.viewModel);
          case 22:
                return ScreensKt.openOrbScreen(this.viewModel);
          case 23:
                return ScreensKt.openHudScreen(this.viewModel);
          case 24:
                return ScreensKt.showQrDialog(this.viewModel);
          case 25:
                return ScreensKt.closeAssistantScreen(this.viewModel);
          case 26:
                return ScreensKt.mainScreenRefresh(this.viewModel);
          case 27:
                return ScreensKt.openNewChatFromList(this.viewModel);
          case 28:
                return ScreensKt.removeAvatar(this.viewModel);
          default:
                return SettingsCapsuleKt.openEnergySettings(this.viewModel);
        }
    }
}
