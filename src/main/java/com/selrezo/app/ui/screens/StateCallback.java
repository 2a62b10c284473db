/*
 * Binds one MutableState to one of thirty handlers chosen by variant, so a single class serves
 * many show, hide, open, close and toggle callbacks for the contact, profile and chat screens.
 * Most handlers come in adjacent pairs, such as 3 and 4 for the attach menu, so an off-by-one
 * variant calls the opposite action of the same pair.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

/**
 * Function object for MutableState callbacks; {@code variant} picks the target.
 */
public final class StateCallback implements Function0 {
  public final int variant;
  public final MutableState mutableState;

  /**
   * The variant comes first and is not range-checked, so any value outside 0 to 28 falls through
   * to the default.
   */
  public StateCallback(int variant, MutableState mutableState) {
    this.variant = variant;
    this.mutableState = mutableState;
  }

  @Override
  public final Object invoke() {
    switch (variant) {
      // Variants 0 and 1 call same-named toggleState methods on two different classes, so they are
      // not interchangeable.
      case 0:
        return ContactScreensKt.toggleState(mutableState);
      case 1:
        return ProfileCapsuleKt.toggleState(mutableState);
      case 2:
        // Variant 2 is the only unpaired ScreensKt handler before the show and hide pairs begin at
        // 3.
        return ScreensKt.chatScreenHandler(mutableState);
      case 3:
        return ScreensKt.showAttachMenu(mutableState);
      case 4:
        return ScreensKt.hideAttachMenu(mutableState);
      case 5:
        return ScreensKt.showDeleteDialog(mutableState);
      case 6:
        return ScreensKt.hideDeleteDialog(mutableState);
      case 7:
        return ScreensKt.showEmojiPicker(mutableState);
      case 8:
        return ScreensKt.hideEmojiPicker(mutableState);
      case 9:
        return ScreensKt.openSearch(mutableState);
      case 10:
        return ScreensKt.closeSearch(mutableState);
      case 11:
        return ScreensKt.showOptionsMenu(mutableState);
      case 12:
        return ScreensKt.hideOptionsMenu(mutableState);
      case 13:
        return ScreensKt.showPollDialog(mutableState);
      case 14:
        return ScreensKt.hidePollDialog(mutableState);
      // Variant 15 breaks the pairing, so from 16 on the show-style handlers sit on even variants
      // instead of odd ones; for example, 16 shows the info sheet and 17 hides it.
      case 15:
        return ScreensKt.toggleExpanded(mutableState);
      case 16:
        return ScreensKt.showInfoSheet(mutableState);
      case 17:
        return ScreensKt.hideInfoSheet(mutableState);
      case 18:
        return ScreensKt.startEditing(mutableState);
      case 19:
        return ScreensKt.stopEditing(mutableState);
      case 20:
        return ScreensKt.showConfirmDialog(mutableState);
      case 21:
        return ScreensKt.hideConfirmDialog(mutableState);
      case 22:
        return ScreensKt.showPreview(mutableState);
      case 23:
        return ScreensKt.hidePreview(mutableState);
      case 24:
        return ScreensKt.showDetails(mutableState);
      case 25:
        return ScreensKt.hideDetails(mutableState);
      case 26:
        return ScreensKt.openSettings(mutableState);
      case 27:
        return ScreensKt.closeSettings(mutableState);
      case 28:
        return ScreensKt.showLinkDialog(mutableState);
      // Variant 29 and every out-of-range value, including negatives, hide the link dialog.
      default:
        return ScreensKt.hideLinkDialog(mutableState);
    }
  }
}
