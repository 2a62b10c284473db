/*
 * Holds a muted "other number" label with a leading arrow as a RowScope lambda, tinted
 * onSurfaceVariant.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal val OtherNumberLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "← Другой номер",
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
