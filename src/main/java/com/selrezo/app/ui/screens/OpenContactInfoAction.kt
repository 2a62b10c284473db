/*
 * Zero-argument callback that passes its stored contact's id and name to openContactInfoForUser.
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class OpenContactInfoAction(private val vm: SelrezoViewModel, private val contact: ServerContactDto) :
    () -> Unit {
    override fun invoke() {
        vm.openContactInfoForUser(contact.id, contact.name)
    }
}
