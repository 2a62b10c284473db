/*
 * Immutable value for one chat, holding its identity, members with names and roles, permission
 * strings, messages, draft, counters and presence flags.
 */
package com.selrezo.app.data.model

/**
 * Only id, name and type are required; the rest default to empty collections or strings, zero,
 * false, null, or the permission strings shown.
 */
data class Chat(
    val id: String,
    val name: String,
    val type: ChatType,
    val isPinned: Boolean = false,
    val lastSeen: Long? = null,
    val isOnline: Boolean = false,
    val members: List<String> = emptyList(),
    val memberNames: Map<String, String> = emptyMap(),
    val memberRoles: Map<String, String> = emptyMap(),
    val permMembers: String = "admins",
    val permPolls: String = "all",
    val subscriberCount: Int = 0,
    val messages: List<Message> = emptyList(),
    val draft: String = "",
    val unreadCount: Int = 0,
    val peerId: String? = null,
    val isTyping: Boolean = false,
    val typingKind: String = "text",
    val isMuted: Boolean = false,
    val isBlocked: Boolean = false,
    val avatar: String? = null,
)
