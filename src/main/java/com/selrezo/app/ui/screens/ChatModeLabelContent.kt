/*
 * Shows the composer's placeholder line, which picks its wording from the chat type and, for AI
 * chats, from the mode and language in the observed UI state.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.style.TextOverflow
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.viewmodel.UiState

/** "mode label …" (AI) or "Сообщение" (other chats), on a single line. */
@Composable
internal fun ChatModeLabelContent(chat: Chat, st: State<UiState>) {
    // Reading st.value inside the composable redraws the label when the mode or language changes.
    Text(
        if (chat.type == ChatType.AI) st.value.aiMode.label(st.value.lang) + "…"
        else "Сообщение",
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
