/*
 * Adapts a per-item contentType function into an index-based lookup that reads items[index] on
 * each call.
 */
package com.selrezo.app.ui.screens

private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
