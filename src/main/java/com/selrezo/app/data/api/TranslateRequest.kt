package com.selrezo.app.data.api

import kotlinx.serialization.Serializable

// ─── Translate ────────────────────────────────────────────────────────────────

@Serializable
data class TranslateRequest(
    val text: String,
    val targetLang: String,
)
