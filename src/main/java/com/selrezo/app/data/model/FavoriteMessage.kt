/*
 * Holds a saved message with its chat's ID and name and the sender's name.
 */
package com.selrezo.app.data.model

data class FavoriteMessage(
    val id: String,
    val chatId: String,
    val chatName: String,
    val senderName: String,
    val text: String,
    val timestamp: Long
)
