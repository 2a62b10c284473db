/*
 * Renders the cancel button of the deletion dialog. Its click only clears the shared showDelete
 * flag, which hides the dialog without calling the view model or clearing the typed confirmation
 * text.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class DismissDeleteButton(private val showDelete: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
            dismissDeleteDialog(showDelete)
        }
        ) {
            Text("Отмена")
        }
    }

    companion object {
        fun dismissDeleteDialog(showDelete: MutableState<Boolean>) {
            showDelete.value = false
        }
    }
}
