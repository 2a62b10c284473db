/*
 * Defines one shared palette as named Compose color constants on a singleton object, so UI code
 * refers to colors by name instead of repeating raw ARGB literals.
 */
package com.selrezo.app.ui.capsule

import androidx.compose.ui.graphics.Color

object Cap {
    val Gold = Color(0xFFE3B85C)
    val GoldInk = Color(0xFF1A1206)
    val GoldDeep = Color(0xFFB8862B)
    val Jade = Color(0xFF1F6F5C)
    val Teal = Color(0xFF2FA88A)
    val Ruby = Color(0xFFC2414B)
    val Ink = Color(0xFF08080B)
    val Cream = Color(0xFFF5EBD7)
    val Muted = Color(0xFFC9BEA6)
    val Online = Color(0xFF9FD9C5)
    val Missed = Color(0xFFE57373)
    val CapsuleBlack = Color(0xFF000000)
}
