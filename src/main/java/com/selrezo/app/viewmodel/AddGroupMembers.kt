/*
 * Adds each id to the chat in turn, then reloads chats and reopens the active chat.
 */
package com.selrezo.app.viewmodel

fun SelrezoViewModel.addGroupMembers(ids: List<String>, chatId: String) {
    launchIO {
        ids.forEach { apiClient.addChatMember(chatId, it) }
        loadChats()
        reopenActiveChat()
    }
}
