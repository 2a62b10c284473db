/*
 * Turns a per-contact content-type function into an index-based one through items[index]; an
 * out-of-range index throws.
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.data.api.ServerContactDto

private class ItemContentTypeAt(
    private val contentType: (ServerContactDto) -> Any?,
    private val items: List<ServerContactDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}
