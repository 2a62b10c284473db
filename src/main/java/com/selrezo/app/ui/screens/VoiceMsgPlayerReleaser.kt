/*
 * Releases a voice-message MediaPlayer when its DisposableEffect leaves composition; the player
 * sits in slot 0 of a shared array.
 */
package com.selrezo.app.ui.screens

import android.media.MediaPlayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class VoiceMsgPlayerReleaser(
    scope: DisposableEffectScope,
    private val players: Array<MediaPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        val players = players
        // Release errors are swallowed, so the slot is still cleared and a second dispose finds
        // null.
        runCatching { players[0]?.release() }
        players[0] = null
    }
}
