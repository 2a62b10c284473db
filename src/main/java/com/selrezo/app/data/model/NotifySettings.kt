package com.selrezo.app.data.model

/**
 * dndFrom and dndTo are "HH:mm" strings; the default window 22:00–08:00 crosses midnight.
 */
data class NotifySettings(
    val announce: Boolean = true,
    val messages: Boolean = true,
    val mentions: Boolean = true,
    val groups: Boolean = true,
    val channels: Boolean = false,
    val sound: Boolean = true,
    val vibrate: Boolean = true,
    val preview: Boolean = true,
    val dnd: Boolean = false,
    val dndFrom: String = "22:00",
    val dndTo: String = "08:00",
)
