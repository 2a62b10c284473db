package com.selrezo.app.ui.screens

import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.viewmodel.SelrezoViewModel

/**
 * Opens the direct chat with no call kind, unlike OpenAudioCallAction.
 */
private class OpenDmAction(private val vm: SelrezoViewModel, private val contact: ServerContactDto) :
    () -> Unit {
    override fun invoke() {
        vm.openDmWith(contact.id, contact.name)
    }
}
