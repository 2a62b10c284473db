/*
 * A story author's items, with a viewed flag defaulting to false.
 */
package com.selrezo.app.data.model

data class Story(
    val id: String,
    val authorName: String,
    val items: List<StoryItem>,
    val viewed: Boolean = false,
)
