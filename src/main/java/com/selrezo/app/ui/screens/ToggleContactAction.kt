/*
 * Handles a tap on a contact row: in GROUP_MEMBERS mode it adds or removes the contact in the
 * shared selection, otherwise it asks the view model to open a direct chat with it.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class ToggleContactAction(
    private val isSel: Boolean,
    private val selected: SnapshotStateList<ServerContactDto>,
    private val c: ServerContactDto,
    private val vm: SelrezoViewModel,
    private val mode: MutableState<NewChatMode>,
) : () -> Unit {
    // In group mode the tap toggles selection; otherwise it opens a direct chat.
    override fun invoke() {
        if (mode.value == NewChatMode.GROUP_MEMBERS) {
            // isSel is fixed when the action is built, so it must match the list at that time; for
            // example, with ids 5 and 7 selected, tapping 5 removes every entry with id 5, leaving
            // only 7.
            if (isSel) selected.removeAll(SameContactPredicate(c)) else selected.add(c)
        } else {
            vm.openDmWith(c.id, c.name)
        }
    }
}
