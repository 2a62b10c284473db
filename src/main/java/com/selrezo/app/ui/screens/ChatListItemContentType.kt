/*
 * Turns a per-item content type lambda into an index-based lookup.
 */
package com.selrezo.app.ui.screens

internal class ChatListItemContentType<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
