/*
 * Zero-argument callback bound to one view model and contact. Each call passes the contact's id
 * and name with CallKind.AUDIO to openDmWith.
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.data.model.CallKind
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class OpenAudioCallAction(private val vm: SelrezoViewModel, private val contact: ServerContactDto) :
    () -> Unit {
    override fun invoke() {
        vm.openDmWith(contact.id, contact.name, CallKind.AUDIO)
    }
}
