/*
 * Serializable check result with a required flag and an optional name.
 */
package com.selrezo.app.data.api

import kotlinx.serialization.Serializable

/**
 * Decoding requires exists, and a missing name becomes null.
 */
@Serializable
data class CheckResult(
    val exists: Boolean,
    val name: String? = null,
)
