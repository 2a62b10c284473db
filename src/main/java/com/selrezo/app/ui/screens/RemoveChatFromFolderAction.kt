/*
 * Wraps removing one chat from a folder as a no-argument callback. Each invocation calls
 * removeChatFromFolder with folder.id and cid.
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.data.model.ChatFolder
import com.selrezo.app.viewmodel.SelrezoViewModel

class RemoveChatFromFolderAction(private val vm: SelrezoViewModel, private val folder: ChatFolder, private val cid: String) : (() -> Unit) {
    override fun invoke() {
        vm.removeChatFromFolder(folder.id, cid)
    }
}
