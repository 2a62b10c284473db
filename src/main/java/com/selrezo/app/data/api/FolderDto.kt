/*
 * Serializable folder record with an id, name, icon and list of chat ids.
 */
package com.selrezo.app.data.api

import kotlinx.serialization.Serializable

/**
 * When icon or chatIds are absent from decoded input, they take these defaults.
 */
@Serializable
data class FolderDto(
    val id: String,
    val name: String,
    val icon: String = "📁",
    val chatIds: List<String> = emptyList()
)
