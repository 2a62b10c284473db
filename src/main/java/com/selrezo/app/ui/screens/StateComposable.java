/*
 * Stores one argument and the changed flags of a composable so Compose can rerun it as a Function2
 * with a Composer and an Integer. The stored state is cast only inside invoke: to a message
 * content, an action, a reaction callback, or a UI state for variant 3 and any other value.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;

import com.selrezo.app.data.model.MessageContent;
import com.selrezo.app.viewmodel.UiState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Function object for state-based composable callbacks; {@code variant} picks the target and how the state is cast.
 */
public final class StateComposable implements Function2 {
  public final int variant;
  public final Object state;
  public final int changed;

  /**
   * Nothing checks that state matches the variant, so a mismatch surfaces as ClassCastException at
   * invoke.
   */
  public StateComposable(Object state, int changed, int variant) {
    this.variant = variant;
    this.state = state;
    this.changed = changed;
  }

  @Override
  public final Object invoke(Object composerArg, Object changedArg) {
    Composer composer = (Composer) composerArg;
    // Unboxing the second argument throws NullPointerException on null before any target runs.
    int flags = (Integer) changedArg;
    switch (variant) {
      case 0:
        return ContactScreensKt.recomposeMediaThumb((MessageContent) state, changed, composer, flags);
      case 1:
        return OtpAnimatedKt.recomposeResendButton((Function0) state, changed, composer, flags);
      case 2:
        return ScreensKt.recomposeReactionPicker((Function1) state, changed, composer, flags);
      default:
        return ScreensKt.recomposeStatusBar((UiState) state, changed, composer, flags);
    }
  }
}
