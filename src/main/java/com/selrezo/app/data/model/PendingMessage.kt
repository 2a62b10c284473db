/*
 * Holds a text message with its id, its chat's id and a Long timestamp.
 */
package com.selrezo.app.data.model

data class PendingMessage(
    val id: String,
    val chatId: String,
    val text: String,
    val timestamp: Long,
)
