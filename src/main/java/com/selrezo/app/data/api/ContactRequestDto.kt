/*
 * Serializable contact request holding the sender's id, name and phone; an absent avatar or
 * createdAt takes its default.
 */
package com.selrezo.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ContactRequestDto(
    val id: String,
    val fromId: String,
    val fromName: String,
    val fromPhone: String,
    val fromAvatar: String? = null,
    val createdAt: Long = 0,
)
