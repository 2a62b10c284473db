/*
 * Maps a kind to one view-model action. Kinds 0 to 8 call SettingsCapsuleKt openers, and every
 * other kind calls WallpaperKt.resetWallpaper.
 */
package com.selrezo.app.ui.screens;

import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function0;

public final class SettingsSectionAction implements Function0 {
    // Selects which lambda body invoke runs.
    public final int kind;
    public final SelrezoViewModel viewModel;

    /**
     * Argument order is view model then kind, the reverse of MutableStateAction and
     * QueryChangeHandler, which take kind first.
     */
    public SettingsSectionAction(SelrezoViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
          case 0:
                return SettingsCapsuleKt.openDevicesSettings(this.viewModel);
          case 1:
                return SettingsCapsuleKt.openHelpSettings(this.viewModel);
          case 2:
                return SettingsCapsuleKt.openProfileSettings(this.viewModel);
          case 3:
                return SettingsCapsuleKt.openSecuritySettings(this.viewModel);
          case 4:
                return SettingsCapsuleKt.openPrivacySettings(this.viewModel);
          case 5:
                return SettingsCapsuleKt.openFavorites(this.viewModel);
          case 6:
                return SettingsCapsuleKt.openLanguageSettings(this.viewModel);
          case 7:
                return SettingsCapsuleKt.openChatsSettings(this.viewModel);
          case 8:
                return SettingsCapsuleKt.openNotifySettings(this.viewModel);
          // Kind 9, any larger kind and any negative kind all end up calling resetWallpaper, so an
          // out-of-range number is never reported.
          default:
                return WallpaperKt.resetWallpaper(this.viewModel);
        }
    }
}
