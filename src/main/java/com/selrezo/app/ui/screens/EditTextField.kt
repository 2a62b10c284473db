/*
 * Shows the draft of a message being edited in an outlined text field, passing each keystroke on
 * to MsgEditTextChange.onTextChange.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EditTextField(
    private val cur: String,
    private val editText: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The field shows the fixed cur, so typed text appears only after the caller rebuilds this
        // object.
        OutlinedTextField(
            value = cur,
            onValueChange = { MsgEditTextChange.onTextChange(editText, it) },
            maxLines = 6,
        )
    }
}
