/*
 * Turns a per-contact content-type function into an index lookup for group items via items[index].
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.data.api.ServerContactDto

private class NewChatGroupContentType(
    private val contentType: (ServerContactDto) -> Any?,
    private val items: List<ServerContactDto>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
