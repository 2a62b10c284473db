package com.selrezo.app.viewmodel

import kotlinx.coroutines.delay

// Resets the chat's transient flag six seconds after the socket event.
internal suspend fun SelrezoViewModel.clearChatIdAfterDelay(chatId: String) { delay(6000); mapChats { c -> if (c.id == chatId) c.copy(isTyping = false) else c } }
