package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/**
 * Function object for string and state composable callbacks.
 */
public final class StringFlagsComposable implements Function2 {
  public final String text;
  public final boolean enabled;
  public final boolean checked;
  public final int changed;
  public final int changed1;

  /**
   * The constructor order (text, changed, changed1, enabled, checked) differs from the forwarding
   * order. The two ints and the two booleans can each be swapped without any error.
   */
  public StringFlagsComposable(String text, int changed, int changed1, boolean enabled, boolean checked) {
    this.text = text;
    this.enabled = enabled;
    this.checked = checked;
    this.changed = changed;
    this.changed1 = changed1;
  }

  @Override
  public final Object invoke(Object composer, Object value) {
    return ScreensKt.recomposeParticipantTile(text, enabled, checked, changed, changed1, (Composer) composer, (Integer) value);
  }
}
