/*
 * Renders the red account-deletion button, enabled only when the typed confirmation, trimmed,
 * lowercased and with "ё" turned into "е", is one of five accepted words. A click goes through
 * DeleteAccountConfirmAction to the private confirmDelete, which checks the same word again, calls
 * vm.deleteAccountForever() and then closes the dialog by clearing showDelete. The word set and
 * the normalization are written out in both places, so they must be changed together.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel

@Composable
internal fun ConfirmDeleteButton(
    vm: SelrezoViewModel,
    deleteConfirm: MutableState<String>,
    showDelete: MutableState<Boolean>
) {
    Button(
        onClick = {
            DeleteAccountConfirmAction.confirmDelete(vm, deleteConfirm, showDelete)
        },
        enabled = setOf("удалить", "delete", "ҳазф", "хазф", "нест").contains(deleteConfirm.value.trim().lowercase().replace("ё", "е")),
        colors = ButtonDefaults.buttonColors(containerColor = SC.Red),
        content = {
            DeleteButtonLabel()
        }
    )
}

// Deletes the account only when the typed word is one of the accepted confirmations ("ё" counts as "е").
private fun confirmDelete(vm: SelrezoViewModel, deleteConfirm: MutableState<String>, showDelete: MutableState<Boolean>) {
    if (setOf("удалить", "delete", "ҳазф", "хазф", "нест").contains(deleteConfirm.value.trim().lowercase().replace("ё", "е"))) { vm.deleteAccountForever(); showDelete.value = false }
}

/** The dialog's confirm (also called by ViewModelClickThunk). */
internal object DeleteAccountConfirmAction {
    /**
     * The call is fully qualified because an unqualified confirmDelete here would resolve to this
     * method and recurse; the Unit result is returned as Any.
     */
    @JvmStatic fun confirmDelete(vm: SelrezoViewModel, deleteConfirm: MutableState<String>, showDelete: MutableState<Boolean>): Any =
        com.selrezo.app.ui.screens.confirmDelete(vm, deleteConfirm, showDelete)
}
