/*
 * Renders a lazy-list action row for the AI chat; a tap looks up an existing chat of type AI in
 * the given UI state and opens it through the view model, falling back to onDone when the state
 * holds none.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.ui.components.SelrezoAiIcons
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

internal class AiChatItem(
    private val st: UiState,
    private val vm: SelrezoViewModel,
    private val onDone: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        NewChatAction(SelrezoAiIcons.spark, "\u0427\u0430\u0442 \u0441 Selrezo AI") {
            openAiChat(st, onDone, vm)
        }
    }

    companion object {
        // Opens the existing AI chat if there is one, otherwise hands over to onDone.
        private fun openAiChat(st: UiState, onDone: () -> Unit, vm: SelrezoViewModel) {
            // When several chats have type AI, the first one in st.chats order is opened.
            val aiChat = st.chats.firstOrNull { it.type == ChatType.AI }
            if (aiChat != null) {
                vm.openChat(aiChat)
            } else {
                onDone()
            }
        }
    }
}
