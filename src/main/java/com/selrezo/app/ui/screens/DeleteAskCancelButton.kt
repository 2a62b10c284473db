/*
 * Draws the delete-confirmation dialog's cancel button, which on click passes the shared deleteAsk
 * flag to DeleteAskDismiss.dismiss.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The deleteAsk state comes from the caller, so the dialog and this button read the same flag.
 */
internal class DeleteAskCancelButton(
    private val deleteAsk: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only closes the dialog; nothing is deleted.
        TextButton(
                onClick = { DeleteAskDismiss.dismiss(deleteAsk) },
                content = { deleteAskLabel() })
    }
}
