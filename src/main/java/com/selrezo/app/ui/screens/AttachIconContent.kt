/*
 * Shows the attach toggle icon from the shared attachOpen state: a violet close icon while it is
 * true, and an add icon in the theme's onSurfaceVariant colour while false.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selrezo.app.ui.theme.SC

@Composable
internal fun AttachIconContent(attachOpen: MutableState<Boolean>) {
    // Reading attachOpen.value here makes the icon redraw whenever the caller flips the state.
    Icon(
        if (attachOpen.value) Icons.Default.Close else Icons.Default.Add,
        contentDescription = null,
        tint = if (attachOpen.value) SC.Violet else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
