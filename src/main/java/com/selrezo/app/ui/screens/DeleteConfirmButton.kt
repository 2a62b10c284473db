/*
 * Renders the confirm button of the account-deletion dialog, using state it shares with the
 * dialog. The typed confirmation text drives both the button's enabled flag and the click handler.
 * On a match, the click calls the view model's deleteAccountForever and then clears showDelete to
 * close the dialog.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel

private class DeleteConfirmButton(private val vm: SelrezoViewModel, private val deleteConfirm: MutableState<String>, private val showDelete: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        Button(
            onClick = {
            confirmDelete(vm, deleteConfirm, showDelete)
        },
            // Only enabled once the confirmation word has been typed
            enabled = deleteConfirm.value.trim() == "УДАЛИТЬ",
            colors = ButtonDefaults.buttonColors(containerColor = SC.Red)
        ) {
            Text("Удалить")
        }
    }

    companion object {
        fun confirmDelete(vm: SelrezoViewModel, deleteConfirm: MutableState<String>, showDelete: MutableState<Boolean>) {
            // The click handler repeats the enabled check, and the comparison is trimmed but
            // case-sensitive: "  УДАЛИТЬ " passes, while lowercase input does not.
            if (deleteConfirm.value.trim() == "УДАЛИТЬ") {
                vm.deleteAccountForever()
                // The dialog closes only after the delete call; on a mismatch nothing changes and
                // the dialog stays open.
                showDelete.value = false
            }
        }
    }
}
