/*
 * Holds serializable chat preferences; every field has a default, so missing keys decode to it.
 */
package com.selrezo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChatSettings(
    val enterToSend: Boolean = true,
    val textSize: TextSize = TextSize.MEDIUM,
    val readReceipts: Boolean = true
)
