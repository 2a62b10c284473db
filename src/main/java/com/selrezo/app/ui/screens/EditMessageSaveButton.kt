package com.selrezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selrezo.app.data.model.Chat
import com.selrezo.app.viewmodel.SelrezoViewModel

/* Confirm button of the edit-message dialog; disabled while the new text is blank. */
@Composable
internal fun EditMessageSaveButton(
    vm: SelrezoViewModel,
    chat: Chat,
    mid: String,
    cur: String,
    editSel: MutableState<Pair<String, String>?>
) {
    // Saves the edited text and clears editSel, ending the edit; a blank text disables the button.
    TextButton(
        onClick = {
            EditDialogSave.editMessageAndClose(vm, chat, mid, cur, editSel)
        },
        enabled = cur.isNotBlank()
    ) {
        Text("Save")
    }
}
