package com.selrezo.app.viewmodel

import com.selrezo.app.data.model.Chat
import kotlinx.coroutines.flow.update

/**
 * A null user lookup leaves peerProfile as it was; the disappearing timer is still fetched.
 */
internal suspend fun SelrezoViewModel.loadContactInfo(chat: Chat) {
    if (chat.peerId != null) {
        apiClient.getUser(chat.peerId)?.let { dto ->
            state.update { it.copy(peerProfile = dto) }
        }
    }
    val secs = apiClient.getDisappearing(chat.id)
    state.update { it.copy(disappearingTtl = secs) }
    if (s.contacts.isEmpty()) loadContacts()
}
