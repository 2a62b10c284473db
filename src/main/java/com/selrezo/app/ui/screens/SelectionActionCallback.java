/*
 * Pairs an action with a mutable state and forwards both on invoke to one of six handlers: adding
 * a contact from link text, four selection menu buttons, or runAndClose.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

/**
 * Function object for link text and selection bar callbacks; {@code variant} picks the target.
 */
public final class SelectionActionCallback implements Function0 {
  public final int variant;
  public final Function0 action;
  public final MutableState mutableState;

  /**
   * The variant comes last here and is not range-checked.
   */
  public SelectionActionCallback(Function0 action, MutableState mutableState, int variant) {
    this.variant = variant;
    this.action = action;
    this.mutableState = mutableState;
  }

  @Override
  public final Object invoke() {
    switch (variant) {
      case 0:
        return LinkAddContactAction.addContact(action, mutableState);
      case 1:
        return SelectionMenuActions.onDeleteClick(action, mutableState);
      case 2:
        return SelectionMenuActions.onForwardClick(action, mutableState);
      case 3:
        return SelectionMenuActions.onCopyClick(action, mutableState);
      case 4:
        return SelectionMenuActions.onShareClick(action, mutableState);
      // Variant 5 and any value outside 0 to 4, including negatives, reach runAndClose.
      default:
        return ScreensKt.runAndClose(action, mutableState);
    }
  }
}
