/*
 * No-argument callback that opens contact info for one call-history entry's chat.
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.data.api.CallHistoryDto
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class CallsContentOpenContact(private val vm: SelrezoViewModel, private val c: CallHistoryDto) : () -> Unit {

    override fun invoke() {
        vm.openContactInfoForChat(c.chatId)
    }
}
