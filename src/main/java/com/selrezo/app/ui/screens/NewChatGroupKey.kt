/*
 * Turns a per-contact key function into an index lookup for group items via items[index].
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.data.api.ServerContactDto

private class NewChatGroupKey(
    private val key: (ServerContactDto) -> Any?,
    private val items: List<ServerContactDto>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
