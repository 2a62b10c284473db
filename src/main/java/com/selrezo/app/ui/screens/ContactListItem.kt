/*
 * Builds one row of the contact list. It looks up the contact by index, works out whether it is
 * selected, and passes PersonRow a remembered ContactRowClick.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.viewmodel.SelrezoViewModel

private class ContactListItem(
    private val items: List<ServerContactDto>,
    private val selectedInlined: SnapshotStateList<ServerContactDto>,
    private val vm: SelrezoViewModel,
    private val modeDelegate: MutableState<NewChatMode>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ): Unit {
        val c: ServerContactDto = items[index]
        // Selection is matched by id, so a different instance with the same id still counts as
        // selected.
        val isSel = selectedInlined.any { it.id == c.id }
        val checked: Boolean? =
            if (modeDelegate.value == NewChatMode.GROUP_MEMBERS) isSel else null
        // The handler is rebuilt whenever isSel changes, so each toggle sees the current state.
        // The mode is read from modeDelegate at click time rather than captured.
        val onClick = remember(isSel, c, vm) {
            ContactRowClick(isSel, selectedInlined, c, vm, modeDelegate)
        }
        PersonRow(c, checked, onClick )
    }
}
