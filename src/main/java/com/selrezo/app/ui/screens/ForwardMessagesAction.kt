/*
 * Click handler that asks the view model to forward the given message ids from one chat to the
 * target chat by their ids, then empties the shared selection and sets forwardOpen to false.
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.data.model.Chat
import com.selrezo.app.viewmodel.SelrezoViewModel
import kotlin.collections.emptyList

class ForwardMessagesAction(
    private val model: SelrezoViewModel,
    private val chat: Chat,
    private val ids: List<String>,
    private val targetChat: Chat,
    private val selected: androidx.compose.runtime.MutableState<List<String>>,
    private val forwardOpen: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        model.forwardMessages(chat.id, ids, targetChat.id)
        selected.value = emptyList()
        forwardOpen.value = false
    }
}
