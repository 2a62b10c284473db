/*
 * Serializable pairing of a type with text; either field may be omitted.
 */
package com.selrezo.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ContentBlock(
    val type: String = "",
    val text: String = "",
)
