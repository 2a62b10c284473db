/*
 * Handles a click on a contact row. In GROUP_MEMBERS mode it toggles the contact in the shared
 * selection list; otherwise it opens a one-to-one chat.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class ContactRowClick(
    private val isSel: Boolean,
    private val selected: SnapshotStateList<ServerContactDto>,
    private val c: ServerContactDto,
    private val vm: SelrezoViewModel,
    private val mode: MutableState<NewChatMode>,
) : () -> Unit {
    override fun invoke() {
                if (mode.value == NewChatMode.GROUP_MEMBERS) {
                    // isSel is fixed when the handler is created, so the handler must be recreated
                    // after each toggle.
                    if (isSel) selected.removeAll { it.id == c.id }
                    else selected.add(c)
                } else {
                    // Контакт → открываем чат 1:1.
                    vm.openDmWith(c.id, c.name)
                }
    }
}
