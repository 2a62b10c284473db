/*
 * Maps a lazy-list index to a content type by applying contentType to the item at that index.
 */
package com.selrezo.app.ui.screens

class ItemContentTypeProvider(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
