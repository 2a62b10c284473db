/*
 * Kotlinx-serializable record describing one session as decoded from the API.
 */
package com.selrezo.app.data.api

import kotlinx.serialization.Serializable

/**
 * Only id must appear in the JSON; other fields fall back to defaults.
 */
@Serializable
data class SessionDto(
    val id: String,
    val device: String = "",
    val platform: String = "",
    val ip: String = "",
    val createdAt: Long? = null,
    val lastActive: Long? = null,
    val current: Boolean = false,
    val legacy: Boolean = false
)
