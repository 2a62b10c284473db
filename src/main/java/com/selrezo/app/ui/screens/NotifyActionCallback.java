/*
 * Binds the view model and a notification settings object to a tab toggle. On invoke both go to
 * the announce handler for variant 0, or to NotifyDndToggle for any other value.
 */
package com.selrezo.app.ui.screens;

import com.selrezo.app.data.model.NotifySettings;
import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function0;

/**
 * Function object for notification tab callbacks; {@code variant} picks the target.
 */
public final class NotifyActionCallback implements Function0 {
  public final int variant;
  public final SelrezoViewModel viewModel;
  /**
   * The handler receives the same settings object that was captured at construction.
   */
  public final NotifySettings settings;

  public NotifyActionCallback(SelrezoViewModel viewModel, NotifySettings settings, int variant) {
    this.variant = variant;
    this.viewModel = viewModel;
    this.settings = settings;
  }

  @Override
  public final Object invoke() {
    switch (variant) {
      case 0:
        return NotifyAnnounceToggle.onAnnounceToggled(viewModel, settings);
      default:
        return NotifyDndToggle.onSettingToggled(viewModel, settings);
    }
  }
}
