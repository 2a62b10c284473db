/*
 * Sends a reaction to a message and, when the server answers, writes the returned reaction map
 * onto that message in the chats. sendReaction calls react, then runs mapChats through
 * ReactionReplyMapper, which hands off to the private applyReaction.
 */
package com.selrezo.app.viewmodel

import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.Message

internal suspend fun SelrezoViewModel.sendReaction(msgId: String, emoji: String) {
    // A null reply from react leaves local chats unchanged.
    apiClient.react(msgId, emoji)?.let { reactions -> mapChats { chat -> ReactionReplyMapper.applyReactionMap(msgId, reactions, chat) } }
}

/**
 * Reactions are replaced whole rather than merged, and messages with other ids are kept.
 */
private fun applyReaction(msgId: String, reactions: Map<String, List<String>>, chat: Chat): Chat =
    chat.copy(messages = chat.messages.map { m: Message -> if (m.id == msgId) m.copy(reactions = reactions) else m })

/** The server's answer to a reaction: the message's reactions as the server holds them. */
object ReactionReplyMapper {
    @JvmStatic fun applyReactionMap(msgId: String, reactions: Map<String, List<String>>, chat: Chat): Chat = applyReaction(msgId, reactions, chat)
}
