/*
 * Loads one chat's messages by handing its id to loadMessages.
 */
package com.selrezo.app.viewmodel

import com.selrezo.app.data.model.Chat

private suspend fun SelrezoViewModel.loadChatMessages(chat: Chat) { loadMessages(chat.id) }
