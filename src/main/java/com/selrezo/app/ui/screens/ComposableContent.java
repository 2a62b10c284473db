package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.selrezo.app.viewmodel.SelrezoViewModel;
import com.selrezo.app.viewmodel.UiState;

import java.util.Map;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Composable-content function object; {@code variant} picks the composable and how the fields are cast.
 */
public final class ComposableContent implements Function2 {
  /**
   * The field names fit variant 0 only. Other variants reuse icon, title and callback for
   * unrelated types: icon holds a UiState in variants 3 and 4 and a Map in variant 5.
   */
  public final int variant;
  public final Object icon;
  public final Object title;
  public final Function callback;
  public final int changed;

  /**
   * Types are not checked here. If the stored objects don't match the variant's casts, it fails
   * with ClassCastException on the first recomposition, not at construction.
   */
  public ComposableContent(Object icon, Object title, Function callback, int changed, int variant) {
    this.variant = variant;
    this.icon = icon;
    this.title = title;
    this.callback = callback;
    this.changed = changed;
  }

  /**
   * Variants 1 and 2 read title as the first string and icon as the second.
   */
  public ComposableContent(String title, String icon, Function callback, int changed, int variant) {
    this.variant = variant;
    this.title = title;
    this.icon = icon;
    this.callback = callback;
    this.changed = changed;
  }

  /**
   * This constructor fixes the variant at 6. Here icon holds the change callback and callback
   * holds the click action.
   */
  public ComposableContent(String title, Function0 callback, Function1 icon, int changed) {
    this.variant = 6;
    this.title = title;
    this.callback = callback;
    this.icon = icon;
    this.changed = changed;
  }

  @Override
  public final Object invoke(Object composer, Object value) {
    switch (variant) {
      case 0:
        return ContactScreensKt.recomposeNewChatAction((ImageVector) icon, (String) title, (Function0) callback, changed, (Composer) composer, (Integer) value);
      case 1:
        return OtpAnimatedKt.recomposeOtpField((String) title, (String) icon, (Function1) callback, changed, (Composer) composer, (Integer) value);
      case 2:
        return ProfileCapsuleKt.recomposeInfoRow((String) title, (String) icon, (Function0) callback, changed, (Composer) composer, (Integer) value);
      case 3:
        // In this variant, title holds the view model.
        return ScreensKt.recomposeChatContent((UiState) icon, (SelrezoViewModel) title, (Function0) callback, changed, (Composer) composer, (Integer) value);
      case 4:
        return ScreensKt.recomposeStateContent((UiState) icon, (Function1) title, (Function0) callback, changed, (Composer) composer, (Integer) value);
      case 5:
        return ScreensKt.recomposeOptionsPicker((Map) icon, (String) title, (Function1) callback, changed, (Composer) composer, (Integer) value);
      default:
        return SettingsCapsuleKt.recomposeSettingsEntry((String) title, (Function0) callback, (Function1) icon, changed, (Composer) composer, (Integer) value);
    }
  }
}
