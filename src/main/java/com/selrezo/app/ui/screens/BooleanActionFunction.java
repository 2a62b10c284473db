/*
 * Adapts a boolean switch event into a call that passes the stored callback, the view model and
 * the new value on; variant 0 goes to the wake switch handler and every other value to the voice
 * switch handler.
 */
package com.selrezo.app.ui.screens;

import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function1;

/**
 * Function object for boolean-taking orb screen callbacks; {@code variant} picks the target.
 */
public final class BooleanActionFunction implements Function1 {
  public final int variant;
  public final Function1 callback;
  public final SelrezoViewModel viewModel;

  public BooleanActionFunction(Function1 callback, SelrezoViewModel viewModel, int variant) {
    this.variant = variant;
    this.callback = callback;
    this.viewModel = viewModel;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final Object invoke(Object value) {
    // The argument is cast and then unboxed, so a non-Boolean throws ClassCastException and a null
    // throws NullPointerException before any handler runs.
    boolean enabled = ((Boolean) value).booleanValue();
    switch (variant) {
      case 0:
        return WakeSwitchAction.onWakeSwitched(callback, viewModel, enabled);
      default:
        return DrivingSwitchAction.onVoiceSwitched(callback, viewModel, enabled);
    }
  }
}
