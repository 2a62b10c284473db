/*
 * Captures one state object and, on invoke, casts it to the type its variant expects before
 * forwarding it: a poll option list, an integer state, a lazy list state, or a plain list for
 * variant 3 and any other value.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Function object for list state callbacks; {@code variant} picks the target and how the state is cast.
 */
public final class ListStateCallback implements Function0 {
  public final int variant;
  /**
   * The cast happens only at invoke, so a state of the wrong type for its variant is accepted here
   * and fails later with ClassCastException.
   */
  public final Object state;

  public ListStateCallback(Object state, int variant) {
    this.variant = variant;
    this.state = state;
  }

  @Override
  public final Object invoke() {
    switch (variant) {
      case 0:
        return PollFormActions.addOption((SnapshotStateList) state);
      case 1:
        return OtpAnimatedKt.onTick((MutableIntState) state);
      case 2:
        return ScreensKt.listPosition((LazyListState) state);
      default:
        return ScreensKt.itemCount((List) state);
    }
  }
}
