package com.selrezo.app.ui.screens;

import android.content.Context;

import androidx.compose.ui.text.LinkAnnotation;
import androidx.compose.ui.text.LinkInteractionListener;

/**
 * Link-click callback; {@code variant} picks the target.
 */
public final class LinkClickListener implements LinkInteractionListener {
  public final int variant;
  public final Context context;
  public final String value;

  /**
   * Here the variant sits between context and value. Variant 0 opens links through openMessageLink
   * and any other value through openUrlAnnotation, and both receive the clicked annotation as
   * given.
   */
  public LinkClickListener(Context context, int variant, String value) {
    this.variant = variant;
    this.context = context;
    this.value = value;
  }

  @Override
  public final void onClick(LinkAnnotation link) {
    switch (variant) {
      case 0:
        ScreensKt.openMessageLink(context, value, link);
        return;
      default:
        ScreensKt.openUrlAnnotation(context, value, link);
        return;
    }
  }
}
