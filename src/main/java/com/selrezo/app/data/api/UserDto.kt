/*
 * Describes a user record that kotlinx.serialization can encode and decode.
 */
package com.selrezo.app.data.api

import kotlinx.serialization.Serializable

/**
 * When absent from input, bio, status, lang and theme take these defaults, and avatar and lastSeen
 * become null.
 */
@Serializable
data class UserDto(
  val id: String,
  val phone: String,
  val name: String,
  val bio: String = "",
  val avatar: String? = null,
  val status: String = "offline",
  val lang: String = "ru",
  val theme: String = "dark",
  val lastSeen: Long? = null
)
