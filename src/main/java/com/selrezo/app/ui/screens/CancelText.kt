/*
 * Holds a fixed cancel label as a RowScope lambda for row-scoped content slots.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val CancelText: @Composable RowScope.() -> Unit = {
    Text(text = "Отмена")
}
