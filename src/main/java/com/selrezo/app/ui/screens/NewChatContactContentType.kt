/*
 * Turns a per-contact content-type function into an index lookup by passing it items[index].
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.data.api.ServerContactDto

private class NewChatContactContentType(
    private val contentType: (ServerContactDto) -> Any?,
    private val items: List<ServerContactDto>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
