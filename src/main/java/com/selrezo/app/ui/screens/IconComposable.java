/*
 * Holds the arguments of an icon-and-label composable so Compose can call it back later as a
 * Function2 taking a Composer and an Integer. Invoke forwards those two values with the stored
 * ones to the info action tile when variant is 0, and to the action button otherwise.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Function object that recomposes an icon action composable; {@code variant} picks the target.
 */
public final class IconComposable implements Function2 {
  public final int variant;
  public final ImageVector icon;
  public final String label;
  public final Modifier mod;
  public final Function0 onClick;
  public final int changed;

  /**
   * The constructor takes changed and variant first and the click handler last, unlike the
   * forwarding order, and its two int parameters can be swapped without a compile error.
   */
  public IconComposable(int changed, int variant, Modifier mod, ImageVector icon, String label, Function0 onClick) {
    this.variant = variant;
    this.icon = icon;
    this.label = label;
    this.mod = mod;
    this.onClick = onClick;
    this.changed = changed;
  }

  @Override
  public final Object invoke(Object composer, Object value) {
    switch (variant) {
      case 0:
        return ContactScreensKt.recomposeInfoActionTile(icon, label, mod, onClick, changed, (Composer) composer, (Integer) value);
      default:
        return ContactScreensKt.recomposeActionButton(icon, label, mod, onClick, changed, (Composer) composer, (Integer) value);
    }
  }
}
