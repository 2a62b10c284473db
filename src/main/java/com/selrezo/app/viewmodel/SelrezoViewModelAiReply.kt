/*
 * Replaces the typing placeholder with the AI reply, first running and clearing queued assistant
 * actions when in assistant mode.
 */
package com.selrezo.app.viewmodel

import com.selrezo.app.data.model.AiMode
import com.selrezo.app.data.model.MessageContent

internal fun SelrezoViewModel.applyAiReply(mode: AiMode, chatId: String, typingId: String, reply: String) {
    if (mode == AiMode.ASSISTANT) {
        apiClient.lastAssistantActions.forEach { handleAssistantAction(it) }
        apiClient.lastAssistantActions = emptyList()
    }
    removeMsg(chatId, typingId)
    // A blank reply still posts, shown as an ellipsis.
    val r = reply.ifBlank { "…" }
    addMsg(chatId, newMsg(chatId, false, MessageContent.Text(r), "Сафия", mode.name))
}
