/*
 * Serializable response pairing a token string with a UserDto; neither field has a default.
 */
package com.selrezo.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TokenResponse(val token: String, val user: UserDto)
