/*
 * Carries a message, the view model and a text string into one of two translation handlers when
 * invoked. Which constructor is used, not an argument, sets the variant.
 */
package com.selrezo.app.ui.screens;

import com.selrezo.app.data.model.Message;
import com.selrezo.app.viewmodel.SelrezoViewModel;

import kotlin.jvm.functions.Function0;

/**
 * Function object for chat message bubble callbacks; {@code variant} picks the target.
 */
public final class MessageActionCallback implements Function0 {
  public final int variant;
  public final Message message;
  public final SelrezoViewModel viewModel;
  public final String text;

  /**
   * Putting the message first selects variant 0, the translation toggle.
   */
  public MessageActionCallback(Message message, SelrezoViewModel viewModel, String text) {
    this.variant = 0;
    this.message = message;
    this.viewModel = viewModel;
    this.text = text;
  }

  /**
   * This constructor takes the same three types, but with the message last it selects variant 1,
   * the translation close handler, so reordering the arguments switches handlers without a compile
   * error.
   */
  public MessageActionCallback(SelrezoViewModel viewModel, String text, Message message) {
    this.variant = 1;
    this.viewModel = viewModel;
    this.text = text;
    this.message = message;
  }

  @Override
  public final Object invoke() {
    switch (variant) {
      case 0:
        return MsgBubbleActions.toggleTranslation(message, viewModel, text);
      default:
        return TranslationCloseAction.closeTranslationLink(message, viewModel, text);
    }
  }
}
