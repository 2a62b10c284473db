/*
 * The cancel button closes the delete dialog by setting showDelete to false, the same flag the
 * confirm path clears after deleting. DeleteAccountDismissAction makes this close step available
 * to other callers.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DismissDialogButton(showDelete: MutableState<Boolean>) {
    TextButton(
        onClick = { dismissDialog(showDelete) },
        content = {
            CancelButtonLabel()
        }
    )
}

private fun dismissDialog(showDelete: MutableState<Boolean>) { showDelete.value = false }

/** The dialog's dismiss (also called by StateActionThunk). */
internal object DeleteAccountDismissAction {
    /**
     * Fully qualified so that it reaches the private top-level function and does not call itself.
     */
    @JvmStatic fun dismissDialog(showDelete: MutableState<Boolean>): Any = com.selrezo.app.ui.screens.dismissDialog(showDelete)
}
