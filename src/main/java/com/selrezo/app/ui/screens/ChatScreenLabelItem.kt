/*
 * Draws a centered, pill-shaped label row inside a lazy list item and leaves the text itself to
 * ChatScreenLabelContent.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ChatScreenLabelItem(private val label: String) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
    // The LazyItemScope arrives as a parameter rather than a receiver, so with(item) puts it back
    // in scope for the content below.
    with(item) {
        // The full-width box centers the pill horizontally whatever the label length.
        Box(Modifier.fillMaxWidth(), Alignment.Center) {
            // RoundedCornerShape(50) is a 50 percent corner radius, which fully rounds both ends,
            // and alpha 0.7 lets the background show through.
            Surface(
                Modifier.padding(vertical = 8.dp),
                shape = RoundedCornerShape(50),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f)
            ) { ChatScreenLabelContent(label) }
        }
    }
    }
}
