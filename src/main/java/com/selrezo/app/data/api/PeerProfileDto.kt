package com.selrezo.app.data.api

import kotlinx.serialization.Serializable

/**
 * Profile of a peer. Only `id` is required; every other field falls back to its default
 * when missing from the payload.
 */
@Serializable
data class PeerProfileDto(
    val id: String,
    val name: String = "",
    val phone: String = "",
    val avatar: String? = null,
    val status: String = "offline",
    val bio: String = "",
    val lastSeen: Long? = null,
    val blocked: Boolean = false,
)
