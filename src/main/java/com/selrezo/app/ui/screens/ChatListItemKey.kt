/*
 * Turns a per-item key lambda into an index-based lookup.
 */
package com.selrezo.app.ui.screens

internal class ChatListItemKey<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
