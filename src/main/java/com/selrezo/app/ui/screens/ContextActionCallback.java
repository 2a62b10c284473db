package com.selrezo.app.ui.screens;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import androidx.activity.compose.ManagedActivityResultLauncher;

import kotlin.jvm.functions.Function0;

/**
 * Function object for context-based UI callbacks; {@code variant} picks the target.
 */
public final class ContextActionCallback implements Function0 {
  public final int variant;
  public final Context context;
  public final MutableState mutableState;
  public final ManagedActivityResultLauncher launcher;

  /**
   * Passing the state before the launcher gives variant 1, the chat file selection.
   */
  public ContextActionCallback(Context context, MutableState mutableState, ManagedActivityResultLauncher launcher) {
    this.variant = 1;
    this.context = context;
    this.mutableState = mutableState;
    this.launcher = launcher;
  }

  /**
   * Passing the launcher before the state gives variant 0, the picker request. Both forms take the
   * same three types, so swapping them changes the target with no compile error.
   */
  public ContextActionCallback(Context context, ManagedActivityResultLauncher launcher, MutableState mutableState) {
    this.variant = 0;
    this.context = context;
    this.launcher = launcher;
    this.mutableState = mutableState;
  }

  @Override
  public final Object invoke() {
    switch (variant) {
      case 0:
        return SelrezoHudActions.onPickerRequested(context, mutableState, launcher);
      default:
        return ScreensKt.onChatFileSelected(context, mutableState, launcher);
    }
  }
}
