/*
 * Serializable contact record as received from the server. Only id, name and phone are required,
 * and every other property takes its default when the payload omits it.
 */
package com.selrezo.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ServerContactDto(
    val id: String,
    val name: String,
    val phone: String,
    val avatar: String? = null,
    val status: String = "offline",
    val bio: String = "",
    val lastSeen: Long? = null,
    val blocked: Boolean = false,
    val relation: String = "none",
    val requestId: String? = null,
    val alias: String? = null,
    val realName: String = ""
)
