/*
 * Serializable result pairing a token string with a user record; both fields are required.
 */
package com.selrezo.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AuthResult(
    val token: String,
    val user: UserDto,
)
