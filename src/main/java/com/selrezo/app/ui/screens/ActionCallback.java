/*
 * Wraps a zero-argument action as a Function0 that forwards it, when invoked, to one of seven
 * helpers chosen by the variant fixed at construction.
 */
package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function0;

/**
 * Function object for zero-argument action callbacks; {@code variant} picks the target.
 */
public final class ActionCallback implements Function0 {
  public final int variant;
  public final Function0 action;

  public ActionCallback(int variant, Function0 action) {
    this.variant = variant;
    this.action = action;
  }

  @Override
  public final Object invoke() {
    switch (variant) {
      case 0:
        return ContactScreensKt.runAction(action);
      case 1:
        return ProfileCapsuleKt.runAction(action);
      case 2:
        return ScreensKt.onBackClick(action);
      case 3:
        return ScreensKt.onCloseClick(action);
      case 4:
        return ScreensKt.onConfirmClick(action);
      case 5:
        return SettingsCapsuleKt.onItemClick(action);
      // Variant 6 and every value outside 0 to 5, including negatives, reach the settings back
      // handler, because no range check is done.
      default:
        return SettingsCapsuleKt.onBackClick(action);
    }
  }
}
