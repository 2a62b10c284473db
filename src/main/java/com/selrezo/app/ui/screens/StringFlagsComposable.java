package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/**
 * Function object for string and state composable callbacks.
 */
public final class StringFlagsComposable implements Function2 {
  public final String name;
  public final boolean speaking;
  public final boolean isMe;
  public final int changed;
  public final int changed1;

  /**
   * The constructor order (name, changed, changed1, speaking, isMe) differs from the forwarding
   * order. The two ints and the two booleans can each be swapped without any error.
   */
  public StringFlagsComposable(String name, int changed, int changed1, boolean speaking, boolean isMe) {
    this.name = name;
    this.speaking = speaking;
    this.isMe = isMe;
    this.changed = changed;
    this.changed1 = changed1;
  }

  @Override
  public final Object invoke(Object composer, Object value) {
    return ScreensKt.recomposeParticipantTile(name, speaking, isMe, changed, changed1, (Composer) composer, (Integer) value);
  }
}
