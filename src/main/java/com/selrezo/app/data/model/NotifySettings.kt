/*
 * Holds the user's notification switches as a serializable value, and any field missing from
 * decoded data takes its default; dndFrom and dndTo are plain text times whose defaults span
 * midnight.
 */
package com.selrezo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NotifySettings(
    val announce: Boolean = true,
    val messages: Boolean = true,
    val mentions: Boolean = true,
    val groups: Boolean = true,
    val channels: Boolean = false,
    val sound: Boolean = true,
    val vibration: Boolean = true,
    val preview: Boolean = true,
    val reminders: Boolean = true,
    val chat: Boolean = true,
    val streak: Boolean = true,
    val calm: Boolean = false,
    val childMode: Boolean = false,
    val dnd: Boolean = false,
    val dndFrom: String = "22:00",
    val dndTo: String = "08:00",
)
