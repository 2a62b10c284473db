/*
 * Renders the close button for the TTL dialog. A click calls dismissTtlDialog, which sets the
 * shared flag to false so every reader of that state sees the dialog as closed.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class TtlDismissButton(private val ttlDialog: MutableState<Boolean>) {
    @Composable
    fun Content() {
        TextButton(onClick = { dismissTtlDialog(ttlDialog) }) { Text("Закрыть") }
    }

    companion object {
        fun dismissTtlDialog(m: MutableState<Boolean>) {
            m.value = false
        }
    }
}
