/*
 * Shows the QUICK_REACTIONS emoji in one horizontal row, each drawn as a large tappable glyph.
 * Tapping one passes that emoji string to the onReact callback given to the constructor, through
 * the companion's onReactionSelected.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Row of quick reaction emoji; a click reports the emoji
internal class ReactionBarRow(private val onReact: (String) -> Unit) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Clipping to a circle before clickable keeps the click ripple round. The padding
            // after clickable widens the touch area around each 28 sp emoji.
            QUICK_REACTIONS.forEach { e ->
                Text(
                    e,
                    fontSize = 28.sp,
                    modifier = Modifier
                        .clip(CircleShape)
                        .clickable { onReactionSelected(onReact, e) }
                        .padding(6.dp)
                )
            }
        }
    }

    companion object {
        fun onReactionSelected(onReact: (String) -> Unit, e: String) {
            onReact(e)
        }
    }
}
