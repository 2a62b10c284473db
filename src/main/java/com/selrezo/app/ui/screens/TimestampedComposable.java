/*
 * Holds a content object, a long timestamp and changed flags for a timestamped composable, and
 * forwards them with the Composer and Integer passed to invoke. Variant 0 casts content to String,
 * variant 1 to a location message, and any other value to a video message.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;

import com.selrezo.app.data.model.MessageContent;

import kotlin.jvm.functions.Function2;

/**
 * Function object for timestamped composables; {@code variant} picks the target.
 */
public final class TimestampedComposable implements Function2 {
  public final int variant;
  /**
   * Typed as Object so one field can carry all three content types; a wrong type fails only at
   * invoke.
   */
  public final Object content;
  public final long timestamp;
  public final int changed;

  public TimestampedComposable(Object content, long timestamp, int changed, int variant) {
    this.variant = variant;
    this.content = content;
    this.timestamp = timestamp;
    this.changed = changed;
  }

  @Override
  public final Object invoke(Object composer, Object value) {
    switch (variant) {
      case 0:
        return ContactScreensKt.recomposeTimestampLabel((String) content, timestamp, changed, (Composer) composer, (Integer) value);
      case 1:
        return ScreensKt.locationBubble((MessageContent.Location) content, timestamp, changed, (Composer) composer, (Integer) value);
      default:
        return ScreensKt.videoBubble((MessageContent.VideoMessage) content, timestamp, changed, (Composer) composer, (Integer) value);
    }
  }
}
