/*
 * Holds an incoming contact request with the sender's details; the avatar may be null and
 * createdAt defaults to 0.
 */
package com.selrezo.app.data.model

data class ContactRequest(
    val id: String,
    val fromId: String,
    val fromName: String,
    val fromPhone: String,
    val fromAvatar: String? = null,
    val createdAt: Long = 0L
)
