/*
 * Captures an index together with either a poll option list or an integer state, and on invoke
 * forwards them to the option removal or tab selection helper. The constructor's parameter order,
 * not a variant argument, fixes the target.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import kotlin.jvm.functions.Function0;

/**
 * Function object for poll and tab state callbacks; {@code variant} picks the target.
 */
public final class IntStateCallback implements Function0 {
  public final int variant;
  public final int index;
  /**
   * Typed as Object because it holds a SnapshotStateList for variant 0 and a MutableIntState for
   * variant 1; invoke casts it back.
   */
  public final Object state;

  public IntStateCallback(int index, MutableIntState state) {
    this.variant = 1;
    this.index = index;
    this.state = state;
  }

  public IntStateCallback(SnapshotStateList state, int index) {
    this.variant = 0;
    this.state = state;
    this.index = index;
  }

  @Override
  public final Object invoke() {
    switch (variant) {
      case 0:
        return PollFormActions.removeOption((SnapshotStateList) state, index);
      default:
        return ProfileCapsuleKt.selectTab(index, (MutableIntState) state);
    }
  }
}
