/*
 * Serializable message that pairs a role string with its text content.
 */
package com.selrezo.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ApiMessage(
    val role: String,
    val content: String,
)
