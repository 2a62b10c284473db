/*
 * Holds serializable toggles for power, data, connection and vault behaviour; every field has a
 * default, so partial or older saved data still decodes.
 */
package com.selrezo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class EnergySettings(
    val powerSave: Boolean = false,
    val autoDownload: Boolean = true,
    val bgSync: Boolean = true,
    val reduceMotion: Boolean = false,
    val lowData: Boolean = false,
    val carrierDetect: Boolean = true,
    val autoConnect: Boolean = true,
    val secureVault: Boolean = false,
    val alwaysOpenVault: Boolean = false,
)
