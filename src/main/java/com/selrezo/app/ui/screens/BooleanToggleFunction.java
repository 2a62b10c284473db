/*
 * Turns a boolean toggle event into a call carrying the stored action and the new checked value;
 * variant 0 reaches the HUD switch handler and every other value reaches the chat screen toggle.
 */
package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Function object for boolean toggle callbacks; {@code variant} picks the target.
 */
public final class BooleanToggleFunction implements Function1 {
  public final int variant;
  public final Function0 action;

  public BooleanToggleFunction(int variant, Function0 action) {
    this.variant = variant;
    this.action = action;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final Object invoke(Object value) {
    // Null or non-Boolean input fails here, before any dispatch.
    boolean checked = ((Boolean) value).booleanValue();
    switch (variant) {
      case 0:
        return SelrezoHudActions.onSwitchChanged(action, checked);
      default:
        return ScreensKt.chatScreenToggle(action, checked);
    }
  }
}
