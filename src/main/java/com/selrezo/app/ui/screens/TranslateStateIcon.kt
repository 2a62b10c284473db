/*
 * Draws a small 13dp translate glyph whose tint signals whether the message carries a translation.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp

import com.selrezo.app.data.model.Message
import com.selrezo.app.ui.theme.SC

/**
 * Translate icon: teal when the message has a translation, dimmed text colour otherwise.
 */
internal class TranslateStateIcon(
    private val msg: Message,
    private val tc: Color
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            Icons.Default.Translate,
            null,
            modifier = Modifier.size(13.dp),
            tint = when {
                // Only nullness is checked, so a translation that is still loading, or one whose
                // result is null, already turns the icon teal.
                msg.translation != null -> SC.Teal
                else -> tc.copy(alpha = 0.5f)
            }
        )
    }
}
