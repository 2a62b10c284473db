/*
 * Close button that sets the shared forwardOpen flag to false when clicked, so the owning screen
 * stops showing forwarding.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

class ForwardCloseButtonContent(
    private val forwardOpen: androidx.compose.runtime.MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
    TextButton(onClick = { forwardOpen.value = false }) { Text("Закрыть") }
    }
}
