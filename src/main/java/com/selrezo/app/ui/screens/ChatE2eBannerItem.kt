/*
 * A lazy-list item that shows E2EBanner for one chat, given the view model and the chat's id and
 * name; the item scope is ignored.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selrezo.app.data.model.Chat
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class ChatE2eBannerItem(private val vm: SelrezoViewModel, private val chat: Chat) : @Composable (LazyItemScope) -> Unit {
  @Composable override fun invoke(itemScope: LazyItemScope) {
    E2EBanner(vm, chat.id, chat.name)
  }
}
