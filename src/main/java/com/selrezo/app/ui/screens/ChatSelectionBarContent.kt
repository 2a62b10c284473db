/*
 * Renders the delete options for the selected chat messages as a column of text buttons. Each
 * button hands the chat, the view model, the shared selection list and the deleteAsk flag to
 * SelectedDeleteActions, so the state it changes there reaches the screen that owns it.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.Message
import com.selrezo.app.viewmodel.SelrezoViewModel

class ChatSelectionBarContent(
    private val canAll: Boolean,
    private val selMsgs: List<Message>,
    private val vm: SelrezoViewModel,
    private val chat: Chat,
    private val selected: androidx.compose.runtime.MutableState<List<String>>,
    private val deleteAsk: androidx.compose.runtime.MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Delete-for-everyone appears only when canAll is true, and it is the only action that
        // also receives the selected Message objects.
        if (canAll) {
      TextButton(onClick = {
        SelectedDeleteActions.deleteSelectedForEveryone(selMsgs, vm, chat, selected, deleteAsk)
      }) { Text("Удалить у всех") }
        }
      TextButton(onClick = { SelectedDeleteActions.onClick(chat, vm, selected, deleteAsk) }) { Text("Удалить у меня") }
    }
    }
}
