/*
 * Starts a call in the chat with the same kind as a history entry: video when kind is exactly
 * "video", otherwise audio.
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.data.api.CallHistoryDto
import com.selrezo.app.data.model.CallKind
import com.selrezo.app.data.model.Chat
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class StartCallAction(private val vm: SelrezoViewModel, private val chat: Chat, private val e: CallHistoryDto) : () -> Unit {
    override fun invoke() { vm.startCall(chat.id, if (e.kind == "video") CallKind.VIDEO else CallKind.AUDIO) }
}
