/*
 * Holds one chat decoded by kotlinx.serialization, keeping the last message, members and perms as
 * raw JSON objects for later reading.
 */
package com.selrezo.app.data.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Only id, type and name are required; other properties fall back to their defaults when the key
 * is absent, and lastSeen accepts any JSON value.
 */
@Serializable
data class ChatDto(
    val id: String,
    val type: String,
    val name: String,
    val avatar: String? = null,
    val archived: Boolean = false,
    val lastRead: String? = null,
    val lastMsg: JsonObject? = null,
    val members: List<JsonObject> = emptyList(),
    val online: Boolean = false,
    val lastSeen: JsonElement? = null,
    val muted: Boolean = false,
    val pinned: Boolean = false,
    val blocked: Boolean = false,
    val peerId: String? = null,
    val peerAvatar: String? = null,
    val perms: JsonObject? = null,
)
