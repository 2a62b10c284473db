/*
 * Draws one chat row by list index and keeps its open-chat handler across recompositions through
 * remember.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selrezo.app.data.model.Chat
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class ChatListItemContent(private val items: List<Chat>, private val vm: SelrezoViewModel) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val chat = items[index]
        // Keyed on vm and chat.
        ChatRowItem(chat, remember(vm, chat) {
            ChatListOpenChatAction(vm, chat)
        })
    }
}
