/*
 * Handles picking a reaction by sending it for message e in the chat through the view model, then
 * emptying the shared selection.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableState
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.Message
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class ReactionSelectAction(private val vm: SelrezoViewModel, private val chat: Chat, private val e: Message, private val selected: MutableState<List<String>>) : (String) -> Unit {
    override fun invoke(em: String) { vm.react(chat.id, e.id, em); selected.value = emptyList() }
}
