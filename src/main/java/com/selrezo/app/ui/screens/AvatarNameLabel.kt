/*
 * Renders a name as one semibold cream line of text, sized at 15sp, for use inside a row.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.selrezo.app.ui.capsule.Cap

// Single-line name label shown inside the avatar viewer pill.
private class AvatarNameLabel(private val name: String) {
    /**
     * Declared as a RowScope extension, so it can only be called from inside a Row.
     */
    @Composable
    fun RowScope.Content() {
        // maxLines = 1 keeps a long name to a single line.
        Text(text = name, color = Cap.Cream, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}
