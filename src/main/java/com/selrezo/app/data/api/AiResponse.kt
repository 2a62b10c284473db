/*
 * Serializable model holding content blocks; a missing content field decodes as an empty list.
 */
package com.selrezo.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AiResponse(
    val content: List<ContentBlock> = emptyList(),
)
