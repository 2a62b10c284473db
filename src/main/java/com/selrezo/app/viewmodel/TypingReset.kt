package com.selrezo.app.viewmodel

import com.selrezo.app.data.model.Chat
import kotlinx.coroutines.delay

// Resets the chat's transient flag six seconds after the socket event.
internal suspend fun SelrezoViewModel.clearTypingAfterDelay(chatId: String) { delay(6000); mapChats { c -> TypingResetMapper.stopTyping(chatId, c) } }

/** The typing reset of onSocketEvent, called by ChatStringDispatchLambda. */
object TypingResetMapper {
    @JvmStatic
    fun stopTyping(chatId: String, chat: Chat): Chat = if (chat.id == chatId) chat.copy(isTyping = false) else chat
}
