package com.selrezo.app.viewmodel

import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageStatus

/**
 * Chats other than chatId pass through unchanged.
 */
internal fun updateMessageInChat(chatId: String, serverMsg: Message, tempId: String, chat: Chat): Chat {
    if (chat.id != chatId) return chat
    val current = chat.messages
    // A null or empty message list returns the chat as is.
    if (current.isNullOrEmpty()) return chat
    val serverId = serverMsg.id
    // If the server id is already present, just drop the temp message.
    val alreadyHasServerId = current.any { it.id == serverId }
    return if (alreadyHasServerId) {
        // Keeps a single message with serverId instead of two.
        chat.copy(messages = current.filterNot { it.id == tempId })
    } else {
        // If tempId is absent, the messages come back unchanged in content.
        val patched = current.map { msg ->
            if (msg.id == tempId) msg.copy(
                id = serverId,
                timestamp = serverMsg.timestamp,
                status = MessageStatus.SENT,
            ) else msg
        }
        chat.copy(messages = patched)
    }
}

/** The server's copy of a text message takes the place of the one shown while sending. */
object SentTextMapper {
    @JvmStatic fun replaceMessageInChat(chatId: String, serverMsg: Message, tempId: String, chat: Chat): Chat = updateMessageInChat(chatId, serverMsg, tempId, chat)
}
