package com.selrezo.app.data.api

import kotlinx.serialization.Serializable

/** DTO журнала звонков. */
@Serializable
data class CallHistoryDto(
    val id: String = "",
    val chatId: String = "",
    val name: String = "",
    val kind: String = "audio",
    val dir: String = "outgoing",
    val status: String = "",
    val t: Long = 0,
    val dur: Int = 0,
)
