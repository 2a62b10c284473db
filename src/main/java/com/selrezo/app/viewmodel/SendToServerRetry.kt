package com.selrezo.app.viewmodel

import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageStatus
import kotlinx.coroutines.delay
import org.json.JSONObject

// Retries with a 3 s delay for the first 3 attempts and 15 s afterwards,
// up to 20 attempts. Once the send lands, the temp message takes the
// server-assigned id.
internal suspend fun sendToServerRetry(
    model: SelrezoViewModel,
    saved: JSONObject?,
    chatId: String,
    text: String,
    replyToId: String?,
    attempt: Int,
    tempId: String,
) {
    val myId = model.getMyId()
    // Use the saved message if there is one.
    var durable: Message? = saved?.let { model.jsonToMessage(it, myId) }
    // Otherwise send over HTTP and use the server's response.
    if (durable == null) {
        // A null response or failed conversion leaves durable null and falls through to the retry
        // branch.
        durable = model.apiClient.sendMessage(chatId, "text", text, replyTo = replyToId)
            ?.let { model.dtoToMessage(it, myId) }
    }

    if (durable != null) {
        // A val copy, because a captured var can't be smart-cast inside the lambda.
        val d = durable
        model.mapChats { chat ->
            if (chat.id != chatId) return@mapChats chat
            val cur = chat.messages ?: return@mapChats chat
            // A null or empty message list leaves the chat untouched.
            if (cur.isEmpty()) return@mapChats chat
            // If the server id is already listed, the temp message is dropped rather than renamed,
            // avoiding a duplicate id.
            cur.fold(false) { acc, m -> acc || m.id == d.id }
                .let { alreadyPresent ->
                    val updated =
                        if (alreadyPresent) cur.filterNot { it.id == tempId }
                        else cur.map {
                            // Only id, timestamp and status change; the other fields keep their
                            // local values.
                            if (it.id == tempId) it.copy(
                                id = d.id,
                                timestamp = d.timestamp,
                                status = MessageStatus.SENT,
                            ) else it
                        }
                    chat.copy(messages = updated)
                }
        }
        return
    } else if (attempt < 20) {
        // If attempts start at 0, the total wait is 3×3 + 17×15 = 264 s before giving up.
        delay(if (attempt < 3) 3_000L else 15_000L)
        // Retry only while the temp message is still in the chat.
        val stillPending = model.s.chats.any {
            it.id == chatId && (it.messages?.any { m -> m.id == tempId } ?: false)
        }
        // Recurses with attempt + 1; after attempt 19 the send stops without notice.
        if (stillPending) model.sendToServer(chatId, tempId, text, attempt + 1, replyToId)
    }
}
