package com.selrezo.app.ui.screens;

import android.content.Context;

import androidx.activity.compose.ManagedActivityResultLauncher;

import kotlin.jvm.functions.Function0;

/**
 * Function object for orb screen and chat screen action callbacks; {@code variant} picks the target.
 */
public final class CameraPermissionCallback implements Function0 {
  public final int variant;
  public final Context context;
  public final Function0 launchCamera;
  public final ManagedActivityResultLauncher permissionLauncher;

  /**
   * The variant comes last and is unrestricted. Variant 0 runs the orb screen camera permission
   * check and any other value runs the chat attach action, both with the same context, launchCamera
   * and permissionLauncher.
   */
  public CameraPermissionCallback(Context context, Function0 launchCamera, ManagedActivityResultLauncher permissionLauncher, int variant) {
    this.variant = variant;
    this.context = context;
    this.launchCamera = launchCamera;
    this.permissionLauncher = permissionLauncher;
  }

  @Override
  public final Object invoke() {
    switch (variant) {
      case 0:
        return SelrezoHudActions.onCameraPermissionCheck(context, launchCamera, permissionLauncher);
      default:
        return ChatInputActions.onAttachAction(context, launchCamera, permissionLauncher);
    }
  }
}
