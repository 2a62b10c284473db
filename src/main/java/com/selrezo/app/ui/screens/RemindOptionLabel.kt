/*
 * Shows a reminder option's label as text that fills the full width available to it.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class RemindOptionLabel(private val label: String) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(label, modifier = Modifier.fillMaxWidth())
    }
}
