package com.selrezo.app.data.model

/**
 * Built with no arguments, every setting is at its most open: everyone and shown.
 */
data class PrivacySettings(
    val lastSeen: VisibleTo = VisibleTo.EVERYONE,
    val showOnlineStatus: Boolean = true,
    val addToGroups: VisibleTo = VisibleTo.EVERYONE,
    val avatar: VisibleTo = VisibleTo.EVERYONE,
    val about: VisibleTo = VisibleTo.EVERYONE,
)
