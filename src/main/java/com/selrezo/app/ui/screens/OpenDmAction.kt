/*
 * A no-argument action that opens a direct chat with the captured contact, using its id and name.
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class OpenDmAction(
    private val vm: SelrezoViewModel,
    private val c: ServerContactDto,
) : () -> Unit {
    override fun invoke() {
        vm.openDmWith(c.id, c.name)
    }
}
