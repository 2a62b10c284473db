package com.selrezo.app.ui.screens;

import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function0;

/**
 * No-argument callbacks that need only the view model. kind picks among back, submit, confirm,
 * cancel, dismiss, close and click handlers across the OTP, QR, orb, backup, chat list, chat,
 * contacts, onboarding step and settings screens.
 */
public final class ChatScreenAction implements Function0 {
    // Selects which lambda body invoke runs.
    public final int kind;
    public final SelrezoViewModel viewModel;

    public ChatScreenAction(SelrezoViewModel selrezoViewModel, int i) {
        this.kind = i;
        this.viewModel = selrezoViewModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Cases 0 to 28 are explicit, and every other value runs the settings back handler. A
        // wrong kind therefore navigates back instead of failing. Construction sites fix these
        // numbers, so renumbering a case changes what every site using that number does.
        switch (this.kind) {
          case 0:
                return ContactPhotoHeaderActions.closeProfile(this.viewModel);
          case 1:
                return ContactActionTileActions.backToChat(this.viewModel);
          case 2:
                return ContactActionTileActions.searchInChat(this.viewModel);
          case 3:
                // Kinds 3 and 4 both target the same handler class: 3 goes back and 4 submits.
                // Swapping the numbers reverses the buttons.
                return OtpAnimatedKt$OtpStepAnimated$1.onBack(this.viewModel);
          case 4:
                return OtpAnimatedKt$OtpStepAnimated$1.onSubmit(this.viewModel);
          case 5:
                return QrDialogsKt$QrDialogs$4.onDismiss(this.viewModel);
          case 6:
                return QrDialogsKt$QrDialogs$6$2.onDismiss(this.viewModel);
          case 7:
                return QrDialogsKt$QrDialogs$7$2.onConfirm(this.viewModel);
          case 8:
                return QrDialogsKt$QrDialogs$7$3.onDismiss(this.viewModel);
          case 9:
                return SelrezoOrbScreenKt$SelrezoOrbScreen$1$1.onClose(this.viewModel);
          case 10:
                return SelrezoOrbScreenKt$SelrezoOrbScreen$1$1$1$5.onClick(this.viewModel);
          case 11:
                return SelrezoOrbScreenKt$SelrezoOrbScreen$1$1$1$6.onClick(this.viewModel);
          case 12:
                return GoogleDisconnectAction.onClick(this.viewModel);
          case 13:
                return AutoBackupSwitchAction.onClick(this.viewModel);
          case 14:
                return ScreensKt$ChatListContent$1$1$1$1$1.onClick(this.viewModel);
          case 15:
                return ScreensKt$ChatListScreen$1$1.onClose(this.viewModel);
          case 16:
                return ScreensKt$ChatListScreen$1$1$1$3$1$1.onClick(this.viewModel);
          case 17:
                return ScreensKt$ChatScreen$11$16.onConfirm(this.viewModel);
          case 18:
                return ScreensKt$ChatScreen$11$16.onCancel(this.viewModel);
          case 19:
                return ScreensKt$ChatScreen$11$16.onSubmit(this.viewModel);
          case 20:
                return ScreensKt$ChatScreen$12$2$2$1.onClick(this.viewModel);
          case 21:
                return ScreensKt$ContactsContent$1$2$3.onClick(this.viewModel);
          case 22:
                return FavoritesBackAction.onBack(this.viewModel);
          case 23:
                return ScreensKt$NameStep$1.onSubmit(this.viewModel);
          case 24:
                return ScreensKt$OtpStep$1.onBack(this.viewModel);
          case 25:
                return ScreensKt$OtpStep$1.onSubmit(this.viewModel);
          case 26:
                return ScreensKt$PasswordStep$1.onSubmit(this.viewModel);
          case 27:
                return ScreensKt$PhoneStep$2$5.onClick(this.viewModel);
          case 28:
                return ScreensKt$PhoneStep$4.onSubmit(this.viewModel);
          default:
                return ScreensKt$SettingsScreenTabs$1$1.onBack(this.viewModel);
        }
    }
}
