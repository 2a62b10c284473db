/*
 * Holds a channel index, a notification settings object, an enabled flag and the view model, and
 * passes all four on invoke to the first-row channel toggle for variant 0 or to the second-row
 * notify toggle otherwise.
 */
package com.selrezo.app.ui.screens;

import com.selrezo.app.data.model.NotifySettings;
import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function0;

/**
 * Function object for notification settings callbacks; {@code variant} picks the target.
 */
public final class NotifySettingsCallback implements Function0 {
  public final int variant;
  public final SelrezoViewModel viewModel;
  public final int channelIdx;
  public final NotifySettings settings;
  public final boolean enabled;

  /**
   * The enabled flag is fixed when the callback is built, so passing a changed value needs a new
   * instance; channelIdx and variant are both ints and can be swapped without error.
   */
  public NotifySettingsCallback(SelrezoViewModel viewModel, int channelIdx, NotifySettings settings, boolean enabled, int variant) {
    this.variant = variant;
    this.viewModel = viewModel;
    this.channelIdx = channelIdx;
    this.settings = settings;
    this.enabled = enabled;
  }

  @Override
  public final Object invoke() {
    switch (variant) {
      case 0:
        return NotifyFirstRowToggle.channelToggled(viewModel, channelIdx, settings, enabled);
      default:
        return NotifySecondRowToggle.notifyToggled(viewModel, channelIdx, settings, enabled);
    }
  }
}
