/*
 * Shows a label string padded 14dp sideways and 5dp vertically, in 12sp text using the theme's
 * onSurfaceVariant colour.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ChatLabelText(private val label: String) : @Composable () -> Unit {
  @Composable override fun invoke() {
    Text(label, Modifier.padding(horizontal = 14.dp, vertical = 5.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
  }
}
