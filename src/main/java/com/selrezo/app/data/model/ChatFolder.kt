/*
 * Names a folder that groups chats by their IDs; the default ID is a random UUID.
 */
package com.selrezo.app.data.model

import java.util.UUID

data class ChatFolder(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val icon: String = "📁",
    val chatIds: List<String> = emptyList()
)
