package com.selrezo.app.ui.screens;

import androidx.activity.compose.ManagedActivityResultLauncher;

import kotlin.jvm.functions.Function0;

/**
 * Function object for handler-based picker callbacks; {@code variant} picks the target.
 */
public final class HandlerCallback implements Function0 {
  public final int variant;
  public final ManagedActivityResultLauncher handler;

  /**
   * Variant 0 launches from the orb screen, 1 picks a photo and 2 picks a file. Any other value
   * runs the profile tab row.
   */
  public HandlerCallback(ManagedActivityResultLauncher handler, int variant) {
    this.variant = variant;
    this.handler = handler;
  }

  @Override
  public final Object invoke() {
    switch (variant) {
      case 0:
        return SelrezoHudActions.onLaunch(handler);
      case 1:
        return AttachMenuActions.onPickPhoto(handler);
      case 2:
        return AttachMenuActions.onPickFile(handler);
      default:
        return ScreensKt.pickAvatarImage(handler);
    }
  }
}
