package com.selrezo.app.viewmodel

import com.selrezo.app.data.model.Chat

/**
 * Sets the block flag of chats with `peerId == peer` to the opposite of `block`;
 * used to undo the flag after a failed block/unblock request.
 */
fun setChatBlocked(peer: String, block: Boolean, chat: Chat): Chat {
    // Chats with other peers are returned unchanged.
    if (chat.peerId != peer) return chat
    // Stores the opposite of block, not block itself.
    return chat.copy(isBlocked = !block)
}
