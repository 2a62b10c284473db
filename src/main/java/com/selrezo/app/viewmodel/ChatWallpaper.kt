/*
 * A chat wallpaper, saved as the "wallpaper" entry of server settings.
 */
package com.selrezo.app.viewmodel

import kotlinx.serialization.Serializable

@Serializable
data class ChatWallpaper(val id: String = "i:wp33", val pattern: Boolean = true, val dim: Int = 0)
