/*
 * Draws one row of the member list, and its tap depends on the shared mode state. In PICK mode a
 * tap opens a direct chat. In GROUP_MEMBERS mode a tap adds the contact to the shared selected
 * list or removes it, matching by id. In other modes a tap does nothing.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.viewmodel.SelrezoViewModel

private class NewChatMemberItem(
    private val items: List<ServerContactDto>,
    private val selected: SnapshotStateList<ServerContactDto>,
    private val vm: SelrezoViewModel,
    private val modeState: MutableState<NewChatMode>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val c = items[index]
        val isMember = selected.any { it.id == c.id }
        // The check mark is only shown while picking group members
        val showCheck = if (modeState.value == NewChatMode.GROUP_MEMBERS) isMember else null
        // The lambda is rebuilt when isMember changes, so each tap toggles in the right direction.
        // The mode is read when the tap happens, not when the lambda is built.
        val onClick: () -> Unit = remember(isMember, c, vm) {
            {
                when (modeState.value) {
                    NewChatMode.PICK -> vm.openDmWith(c.id, c.name)
                    NewChatMode.GROUP_MEMBERS -> if (isMember) selected.removeIf { it.id == c.id } else selected.add(c)
                    else -> {}
                }
            }
        }
        PersonRow(
            dto = c,
            checked = showCheck,
            onClick = onClick
        )
    }

}
