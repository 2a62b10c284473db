/*
 * Serializable privacy choices; with kotlinx.serialization, fields absent from decoded input fall
 * back to VisibleTo.EVERYONE and a shown online status.
 */
package com.selrezo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PrivacySettings(
    val lastSeen: VisibleTo = VisibleTo.EVERYONE,
    val showOnlineStatus: Boolean = true,
    val groups: VisibleTo = VisibleTo.EVERYONE,
    val profilePhoto: VisibleTo = VisibleTo.EVERYONE,
    val about: VisibleTo = VisibleTo.EVERYONE,
)
