/*
 * Binds the view model and one MutableState to a one-argument callback whose argument type depends
 * on variant: a Boolean for the photo confirmation and contact toggle handlers, and a
 * LazyListScope for the country list builder.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;

import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function1;

/**
 * Function object for orb screen, phone step and contact screen callbacks; {@code variant} picks the target.
 */
public final class ViewModelStateFunction implements Function1 {
  public final int variant;
  public final SelrezoViewModel viewModel;
  public final MutableState state;

  /**
   * This constructor takes the variant in the middle, and any value other than 0 or 1 ends in the
   * same contact toggle that the two-argument form gives.
   */
  public ViewModelStateFunction(SelrezoViewModel viewModel, int variant, MutableState state) {
    this.variant = variant;
    this.viewModel = viewModel;
    this.state = state;
  }

  public ViewModelStateFunction(SelrezoViewModel viewModel, MutableState state) {
    this.variant = 2;
    this.state = state;
    this.viewModel = viewModel;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final Object invoke(Object value) {
    switch (variant) {
      // Variant 0 passes the state ahead of the view model, unlike the field order, and fails on a
      // null or non-Boolean argument.
      case 0: {
        boolean confirmed = ((Boolean) value).booleanValue();
        return SelrezoHudActions.onPhotoConfirmed(state, viewModel, confirmed);
      }
      case 1: {
        // Variant 1 expects a LazyListScope instead of a Boolean, so it fits the lazy list
        // item-building scope; passing it a Boolean throws ClassCastException.
        LazyListScope scope = (LazyListScope) value;
        return PhoneStepCountryList.listItems(viewModel, state, scope);
      }
      default: {
        boolean confirmed = ((Boolean) value).booleanValue();
        return ContactScreensKt.onToggleChanged(state, viewModel, confirmed);
      }
    }
  }
}
