/*
 * Draws an icon button that flips a caller-owned Boolean state, showing the crossed-out eye while
 * it is true and the open eye while it is false.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private fun togglePasswordVisibility(visible: MutableState<Boolean>) {
    visible.value = !visible.value
}

@Composable
fun PasswordVisibilityButton(visible: MutableState<Boolean>) {
    // The click lambda is remembered once and flips the caller's own state object, so every reader
    // of that state recomposes.
    IconButton(onClick = remember { { togglePasswordVisibility(visible) } }) {
        Icon(
            if (visible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            contentDescription = null,
        )
    }
}
