package com.selrezo.app.viewmodel

// Blocks or unblocks `peer`; on failure flips the chat's block flag back,
// then reloads the block list.
internal suspend fun applyBlockToggle(
    model: SelrezoViewModel,
    block: Boolean,
    peer: String,
) {
    val ok = if (block) model.apiClient.block(peer) else model.apiClient.unblock(peer)
    if (!ok) {
        // Only chats with this peer get isBlocked reset to !block.
        model.mapChats { chat -> SelrezoViewModel.undoBlockToggle(peer, block, chat) }
    }
    // Reloads whether or not the request succeeded.
    model.loadBlocks()
}
