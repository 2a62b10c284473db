/*
 * Keeps a string and its changed flags so one of eight text composables in ContactScreensKt,
 * MediaViewerKt, OtpAnimatedKt, ProfileCapsuleKt, ScreensKt or SettingsCapsuleKt can be rerun by
 * Compose through Function2.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/**
 * Function object for string-content composables; {@code variant} picks the target.
 */
public final class StringComposable implements Function2 {
  public final int variant;
  public final String text;
  public final int changed;

  public StringComposable(String text, int changed, int variant) {
    this.variant = variant;
    this.text = text;
    this.changed = changed;
  }

  @Override
  public final Object invoke(Object composerArg, Object changedArg) {
    Composer composer = (Composer) composerArg;
    // Each target gets two integers: changed, captured at construction, and flags, supplied by the
    // caller at invoke.
    int flags = (Integer) changedArg;
    switch (variant) {
      case 0:
        return ContactScreensKt.recomposeSectionHeader(text, changed, composer, flags);
      case 1:
        return MediaViewerKt.recomposeViewer(text, changed, composer, flags);
      case 2:
        return OtpAnimatedKt.recomposeDigit(text, changed, composer, flags);
      case 3:
        return ProfileCapsuleKt.recomposeLabel(text, changed, composer, flags);
      case 4:
        return ScreensKt.recomposeDateHeader(text, changed, composer, flags);
      case 5:
        return ScreensKt.recomposeHint(text, changed, composer, flags);
      case 6:
        return ScreensKt.recomposeCaption(text, changed, composer, flags);
      // Variant 7 and every value outside 0 to 6 reach the settings title.
      default:
        return SettingsCapsuleKt.recomposeTitle(text, changed, composer, flags);
    }
  }
}
