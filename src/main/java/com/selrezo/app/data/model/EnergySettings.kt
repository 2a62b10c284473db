package com.selrezo.app.data.model

/**
 * By default saving options are off, while auto-download and background sync stay on.
 */
data class EnergySettings(
    val powerSave: Boolean = false,
    val autoDownload: Boolean = true,
    val bgSync: Boolean = true,
    val reduceMotion: Boolean = false,
    val lowData: Boolean = false
)
