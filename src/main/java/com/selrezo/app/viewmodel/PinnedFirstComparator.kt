/*
 * Puts pinned chats before unpinned ones by comparing b's flag to a's.
 */
package com.selrezo.app.viewmodel

import com.selrezo.app.data.model.Chat

class PinnedFirstComparator : Comparator<Chat> {
    override fun compare(a: Chat, b: Chat): Int =
        b.isPinned.compareTo(a.isPinned)
}
