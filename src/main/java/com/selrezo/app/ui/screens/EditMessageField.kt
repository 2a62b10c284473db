package com.selrezo.app.ui.screens

import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/* Text field of the edit-message dialog; keeps the edited message id paired with the current text. */
@Composable
internal fun EditMessageField(
    cur: String,
    mid: String,
    editSel: MutableState<Pair<String, String>?>
) {
    // Every keystroke rewrites the pair as (mid, text), so the message id is kept alongside the
    // current text.
    OutlinedTextField(
        value = cur,
        onValueChange = { EditDialogTextChange.onTextChange(mid, editSel, it) },
        maxLines = 6
    )
}
