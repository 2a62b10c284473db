/*
 * Holds the chats every account starts with: loadChats puts each seed chat ahead of the server's
 * chats unless the server lists one with the same id, and keeps the state's current copy of a seed
 * over this original.
 */
package com.selrezo.app.viewmodel

import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatFolder
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.data.model.ConnectedDevice
import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageContent
import com.selrezo.app.data.model.MessageStatus
import com.selrezo.app.data.model.Story

object SeedData {
    /**
     * One pinned AI chat whose greeting is dated a minute before this object first loads.
     */
    val chats = listOf(
        Chat(
            id = "ai", name = "Сафия", type = ChatType.AI, isPinned = true, null, true,
            messages = listOf(
                Message(chatId = "ai", fromMe = false, authorName = "Сафия",
                    content = MessageContent.Text("Привет! Я Сафия — спрашивай о чём угодно или попроси что-нибудь сделать с чатами ✦"),
                    timestamp = System.currentTimeMillis() - 60000, status = MessageStatus.READ)
            )
        )
    )
    val stories: List<Story> = emptyList()
    val folders: List<ChatFolder> = emptyList()
    val devices: List<ConnectedDevice> = emptyList()
}
