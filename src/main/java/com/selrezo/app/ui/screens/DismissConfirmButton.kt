/*
 * Cancel button of the confirm dialog: a click only sets the caller-owned confirmAll flag to false
 * and never reaches the view model.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class DismissConfirmButton(private val confirmAll: MutableState<Boolean>) {
    companion object {
        @JvmStatic
        fun dismissConfirmDialog(confirmAll: MutableState<Boolean>) {
            // Hiding the dialog is the only effect.
            confirmAll.value = false
        }
    }

    @Composable
    fun invoke() {
                TextButton(onClick = remember { { -> dismissConfirmDialog(confirmAll) } }, content = { Text("Отмена") })
            }
}
