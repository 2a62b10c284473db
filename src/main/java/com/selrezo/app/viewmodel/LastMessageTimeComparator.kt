/*
 * Orders chats by a base comparator, using the last message's timestamp, newest first, only when
 * the base ties.
 */
package com.selrezo.app.viewmodel

import com.selrezo.app.data.model.Chat

class LastMessageTimeComparator(
    private val baseComparator: Comparator<Chat>
) : Comparator<Chat> {
    override fun compare(a: Chat, b: Chat): Int {
        var cmp = baseComparator.compare(a, b)
        if (cmp == 0) {
            // The operands are swapped, so the order is descending; chats without messages count
            // as 0.
            val ta = b.messages?.lastOrNull()?.timestamp ?: 0L
            val tb = a.messages?.lastOrNull()?.timestamp ?: 0L
            cmp = ta.compareTo(tb)
        }
        return cmp
    }
}
