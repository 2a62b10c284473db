/*
 * Models the translate reply; a missing translation field decodes as an empty string.
 */
package com.selrezo.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TranslateResponse(
    val translation: String = "",
)
