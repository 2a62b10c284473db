package com.selrezo.app.viewmodel

import androidx.lifecycle.viewModelScope

import com.selrezo.app.data.model.PendingMessage

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Повторная отправка: неотправленные сообщения остаются в очереди.
fun SelrezoViewModel.flushPendingMessages(pending: List<PendingMessage>) {
    viewModelScope.launch {
        val remaining = mutableListOf<PendingMessage>()
        // Messages are sent in list order, and failed ones keep that order.
        pending.forEach { if (!trySendMessage(it)) remaining.add(it) }
        // This batch's unsent messages, then any queued while it was being sent.
        state.update { st -> st.copy(pendingMessages = remaining + st.pendingMessages.filter { it !in pending }) }
        if (remaining.size < pending.size) SelrezoViewModel.reloadChats(this@flushPendingMessages)
    }
}
