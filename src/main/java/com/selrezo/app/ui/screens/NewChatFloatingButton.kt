/*
 * Shows the new-chat screen's floating action button in two phases chosen by modeState. It appears
 * while picking group members once at least one contact is selected, and while naming the group
 * once the name is not blank; in any other state nothing is drawn. The composable reads the shared
 * MutableState holders and the selected list, which are snapshot state, so changes made elsewhere
 * to mode, selection or name show or hide the button. Clicks are handed to companion functions
 * that receive all state as parameters instead of reading the instance. In the member phase,
 * addMembersAction either adds the selection to an existing chat and calls onDone, or, with no
 * chat, resets search and moves to the naming phase; createGroupAction then sends the entered name
 * and the selected contact ids to the view model.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.data.model.Chat
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.addGroupMembers

/** Плавающая кнопка экрана нового чата: добавляет выбранных в чат, переходит к названию группы или создаёт группу. */
internal class NewChatFloatingButton(
    private val selected: SnapshotStateList<ServerContactDto>,
    private val addToChat: Chat?,
    private val vm: SelrezoViewModel,
    private val onDone: () -> Unit,
    private val modeState: MutableState<NewChatMode>,
    private val searchingState: MutableState<Boolean>,
    private val queryState: MutableState<String>,
    private val groupNameState: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // Selecting the first contact makes this button appear, and emptying the selection hides
        // it again, because both conditions are read from snapshot state.
        if (modeState.value == NewChatMode.GROUP_MEMBERS && selected.isNotEmpty()) {
            FloatingActionButton(
                onClick = {
                    addMembersAction(
                        addToChat,
                        vm,
                        selected,
                        onDone,
                        searchingState,
                        queryState,
                        modeState
                    )
                },
                shape = RoundedCornerShape(18.dp),
                containerColor = SC.Violet,
                contentColor = Color.White,
            ) {
                // The label follows what the click will do: with addToChat set it adds members,
                // otherwise it advances to naming.
                Icon(
                    imageVector = Icons.Default.Save,
                    contentDescription = if (addToChat != null) "Добавить" else "Далее",
                )
            }
        } else if (modeState.value == NewChatMode.GROUP_NAME && groupNameState.value.isNotBlank()) {
            // The name's blankness is checked only here, in the visibility condition.
            // createGroupAction does not check it itself.
            FloatingActionButton(
                onClick = { createGroupAction(vm, selected, groupNameState) },
                shape = RoundedCornerShape(18.dp),
                containerColor = SC.Violet,
                contentColor = Color.White,
            ) {
                Icon(
                    imageVector = Icons.Default.Save,
                    contentDescription = "Создать группу"
                )
            }
        }
    }

    companion object {
        internal fun createGroupAction(
            model: com.selrezo.app.viewmodel.SelrezoViewModel,
            list: androidx.compose.runtime.snapshots.SnapshotStateList<com.selrezo.app.data.api.ServerContactDto>,
            state: androidx.compose.runtime.MutableState<String>,
        ) {
            // Only the contact ids are sent, in the order they appear in selected. For example,
            // selecting contacts with ids 7 and 3 in that order passes [7, 3].
            model.createGroup(
                state.value,
                list.map { it.id },
            )
        }

        internal fun addMembersAction(
            chat: com.selrezo.app.data.model.Chat?,
            model: com.selrezo.app.viewmodel.SelrezoViewModel,
            list: androidx.compose.runtime.snapshots.SnapshotStateList<com.selrezo.app.data.api.ServerContactDto>,
            onDone: () -> Unit,
            searching: MutableState<Boolean>,
            query: MutableState<String>,
            mode: MutableState<NewChatMode>,
        ) {
            // With an existing chat, the selection goes to that chat and onDone leaves the screen.
            // The mode is not changed in this branch.
            if (chat != null) {
                model.addGroupMembers(list.map { it.id }, chat.id)
                onDone()
            } else {
                // With no chat, search is closed and the query is cleared before switching mode,
                // so the naming phase starts with the search state reset.
                searching.value = false
                query.value = ""
                mode.value = NewChatMode.GROUP_NAME
            }
        }
    }
}
