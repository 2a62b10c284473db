/*
 * Maps a lazy-list index to a key by applying key to that item, and an index outside items throws.
 */
package com.selrezo.app.ui.screens

class ItemKeyProvider(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
