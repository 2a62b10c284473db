/*
 * Click handler bound to one chat; invoking it calls vm.openChat with that chat.
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.data.model.Chat
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class ChatListOpenChatAction(private val vm: SelrezoViewModel, private val chat: Chat) : () -> Unit {
    override fun invoke() {
        vm.openChat(chat)
    }
}
