package com.selrezo.app.viewmodel

import com.selrezo.app.data.model.Chat

/**
 * Sets the block flag of chats with `peerId == peer` to the opposite of `block`;
 * used to undo the flag after a failed block/unblock request.
 */
fun undoChatBlocked(peer: String, block: Boolean, chat: Chat): Chat {
    // Chats with other peers are returned unchanged.
    if (chat.peerId != peer) return chat
    // Stores the opposite of block, not block itself.
    return chat.copy(isBlocked = !block)
}

/** Block or unblock at once, before the server answers. */
object BlockMapper {
    @JvmStatic fun applyBlocked(peer: String, block: Boolean, chat: Chat): Chat = if (chat.peerId == peer) chat.copy(isBlocked = block) else chat
}

object UnblockMapper {
    @JvmStatic fun applyUnblock(userId: String, chat: Chat): Chat = BlockMapper.applyBlocked(userId, false, chat)
}
