/*
 * Turns a view model into one of thirty no-argument actions chosen by kind, each passing only the
 * view model to a static handler and returning that handler's result. The handlers belong to
 * contact profile, OTP, QR, safety code, HUD, switch, archive, chat list, message list, reply,
 * favorites, name, password, phone and settings tab classes. Because every branch shares one
 * field, the kind alone decides behaviour.
 */
package com.selrezo.app.ui.screens;

import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function0;

public final class ViewModelAction implements Function0 {
    // Selects which lambda body invoke runs.
    public final int kind;
    public final SelrezoViewModel viewModel;

    /**
     * Argument order is view model then kind, matching SettingsSectionAction; kind is unchecked,
     * so 29 and any value outside 0 to 28 reach SettingsTabsBack.onBack.
     */
    public ViewModelAction(SelrezoViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
          case 0:
                return ContactPhotoHeaderActions.closeProfile(this.viewModel);
          case 1:
                return ContactActionTileActions.backToChat(this.viewModel);
          case 2:
                return ContactActionTileActions.searchInChat(this.viewModel);
          case 3:
                // Kinds 3 and 4 use OtpStepAnimatedActions while 24 and 25 use OtpStepActions.
                // Both pairs are back then submit, so choosing between them selects the class, not
                // the action.
                return OtpStepAnimatedActions.onBack(this.viewModel);
          case 4:
                return OtpStepAnimatedActions.onSubmit(this.viewModel);
          case 5:
                return QrDialogDismissAction.onDismiss(this.viewModel);
          case 6:
                return SafetyCodeDismissAction.onDismiss(this.viewModel);
          case 7:
                return QrLinkConfirmAction.onConfirm(this.viewModel);
          case 8:
                return QrLinkCancelAction.onDismiss(this.viewModel);
          case 9:
                return SelrezoHudActions.onClose(this.viewModel);
          case 10:
                return WakeSwitchAction.onClick(this.viewModel);
          case 11:
                return DrivingSwitchAction.onClick(this.viewModel);
          case 12:
                return GoogleDisconnectAction.onClick(this.viewModel);
          case 13:
                return AutoBackupSwitchAction.onClick(this.viewModel);
          case 14:
                return OpenArchiveAction.onClick(this.viewModel);
          case 15:
                return ChatListHeaderItems.onClose(this.viewModel);
          case 16:
                return OpenSettingsAction.onClick(this.viewModel);
          case 17:
                // Kinds 17 to 19 all call ChatMessageListActions and differ only in the method:
                // confirm, cancel, then submit.
                return ChatMessageListActions.onConfirm(this.viewModel);
          case 18:
                return ChatMessageListActions.onCancel(this.viewModel);
          case 19:
                return ChatMessageListActions.onSubmit(this.viewModel);
          case 20:
                return ReplyCancelAction.onClick(this.viewModel);
          case 21:
                return OpenNewChatAction.onClick(this.viewModel);
          case 22:
                return FavoritesBackAction.onBack(this.viewModel);
          case 23:
                return NameStepSubmit.onSubmit(this.viewModel);
          case 24:
                return OtpStepActions.onBack(this.viewModel);
          case 25:
                return OtpStepActions.onSubmit(this.viewModel);
          case 26:
                return PasswordStepSubmit.onSubmit(this.viewModel);
          case 27:
                return PhoneStepActions.onClick(this.viewModel);
          case 28:
                return PhoneStepSubmit.onSubmit(this.viewModel);
          // Reached by kind 29 and by any unexpected kind, negatives included, so a wrong number
          // runs this back action without error.
          default:
                return SettingsTabsBack.onBack(this.viewModel);
        }
    }
}
