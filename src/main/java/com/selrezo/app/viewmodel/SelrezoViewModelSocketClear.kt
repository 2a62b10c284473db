package com.selrezo.app.viewmodel

import com.selrezo.app.data.model.Chat
import kotlinx.coroutines.delay

// Resets the chat's transient flag six seconds after the socket event.
internal suspend fun SelrezoViewModel.clearChatIdAfterDelay(chatId: String) { delay(6000); mapChats { c -> `SelrezoViewModel$onSocketEvent$15`.copyChatIfIdMatches(chatId, c) } }

/** The typing reset of onSocketEvent, called by ChatStringDispatchLambda. */
object `SelrezoViewModel$onSocketEvent$15` {
    @JvmStatic
    fun copyChatIfIdMatches(chatId: String, chat: Chat): Chat = if (chat.id == chatId) chat.copy(isTyping = false) else chat
}
