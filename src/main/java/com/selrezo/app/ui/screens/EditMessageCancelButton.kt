/*
 * Renders a Cancel text button whose tap empties the shared edit-selection state.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/* Dismiss button of the edit-message dialog. */
@Composable
internal fun EditMessageCancelButton(editSel: MutableState<Pair<String, String>?>) {
    // Setting null clears the message id and text pair together.
    TextButton(onClick = { editSel.value = null }) {
        Text("Cancel")
    }
}
