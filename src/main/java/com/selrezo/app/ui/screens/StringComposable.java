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

  /**
   * Variants 0 to 6 map to fixed targets. Any other value, including negatives, recomposes the
   * settings title.
   */
  public StringComposable(String text, int changed, int variant) {
    this.variant = variant;
    this.text = text;
    this.changed = changed;
  }

  @Override
  public final Object invoke(Object composer, Object value) {
    // Both casts run before the switch, so a wrong composer or flags type fails for every variant.
    Composer composerArg = (Composer) composer;
    int flags = (Integer) value;
    switch (variant) {
      case 0:
        return ContactScreensKt.recomposeSectionHeader(text, changed, composerArg, flags);
      case 1:
        return MediaViewerKt.recomposeViewer(text, changed, composerArg, flags);
      case 2:
        return OtpAnimatedKt.recomposeDigit(text, changed, composerArg, flags);
      case 3:
        return ProfileCapsuleKt.recomposeLabel(text, changed, composerArg, flags);
      case 4:
        return ScreensKt.recomposeDateHeader(text, changed, composerArg, flags);
      case 5:
        return ScreensKt.recomposeHint(text, changed, composerArg, flags);
      case 6:
        return ScreensKt.recomposeCaption(text, changed, composerArg, flags);
      default:
        return SettingsCapsuleKt.recomposeTitle(text, changed, composerArg, flags);
    }
  }
}
