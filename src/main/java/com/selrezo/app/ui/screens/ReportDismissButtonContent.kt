/*
 * Cancel button that sets the shared reportMsg state to null when clicked, dismissing the pending
 * report.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

class ReportDismissButtonContent(
    private val reportMsg: androidx.compose.runtime.MutableState<String?>
) {
    @Composable
    operator fun invoke() {
    TextButton(onClick = { reportMsg.value = null }) { Text("Отмена") }
    }
}
