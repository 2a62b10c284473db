/*
 * Pairs a reaction string with a selection callback and hands both on invoke to the reaction bar
 * handler for variant 0, or to the reaction chip handler for any other value.
 */
package com.selrezo.app.ui.screens;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Function object for reaction callbacks; {@code variant} picks the target.
 */
public final class ReactionCallback implements Function0 {
  public final int variant;
  public final Function1 onSelect;
  public final String reaction;

  /**
   * Here the variant comes first, ahead of reaction and onSelect.
   */
  public ReactionCallback(int variant, String reaction, Function1 onSelect) {
    this.variant = variant;
    this.onSelect = onSelect;
    this.reaction = reaction;
  }

  @Override
  public final Object invoke() {
    switch (variant) {
      case 0:
        return ReactionBarSelect.onReactionSelected(onSelect, reaction);
      default:
        return ReactionChipSelect.onReactionChipSelected(onSelect, reaction);
    }
  }
}
