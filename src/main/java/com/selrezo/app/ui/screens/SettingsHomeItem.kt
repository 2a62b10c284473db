package com.selrezo.app.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** One entry in the Settings home list. */
internal data class SettingsHomeItem(
    val icon: ImageVector,
    val tint: Color,
    val title: String,
    val subtitle: String,
    val keys: String,
    val toggle: Boolean? = null,
    val onToggle: ((Boolean) -> Unit)? = null,
    val onClick: () -> Unit = {},
)
