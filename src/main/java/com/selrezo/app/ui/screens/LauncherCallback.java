/*
 * Binds an activity result launcher to one of four picker helpers and forwards it to that helper
 * on invoke.
 */
package com.selrezo.app.ui.screens;

import androidx.activity.compose.ManagedActivityResultLauncher;

import kotlin.jvm.functions.Function0;

/**
 * Function object for launcher-based picker callbacks; {@code variant} picks the target.
 */
public final class LauncherCallback implements Function0 {
  public final int variant;
  public final ManagedActivityResultLauncher launcher;

  public LauncherCallback(ManagedActivityResultLauncher launcher, int variant) {
    this.variant = variant;
    this.launcher = launcher;
  }

  @Override
  public final Object invoke() {
    switch (variant) {
      // Variant 0 goes to the HUD launch helper, 1 and 2 to the attach menu photo and file
      // pickers, and 3 or any value outside 0 to 2 to the avatar image picker.
      case 0:
        return SelrezoHudActions.onLaunch(launcher);
      case 1:
        return AttachMenuActions.onPickPhoto(launcher);
      case 2:
        return AttachMenuActions.onPickFile(launcher);
      default:
        return ScreensKt.pickAvatarImage(launcher);
    }
  }
}
