/*
 * Draws the chat at a given lazy-list index; tapping the row asks the view model to open that
 * chat.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selrezo.app.data.model.Chat
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class ChatItem(
    val items: List<Chat>,
    val viewModel: SelrezoViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or this lookup throws.
        val chat = items[i]
        ChatRowItem(chat = chat, onClick = { viewModel.openChat(chat) })
    }
}
