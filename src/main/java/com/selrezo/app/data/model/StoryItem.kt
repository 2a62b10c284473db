package com.selrezo.app.data.model

import java.util.UUID

/** One item of a [Story]. */
data class StoryItem(
    val id: String = UUID.randomUUID().toString(),
    val text: String,
    val colorHex: String = "#5B4FE0",
)
