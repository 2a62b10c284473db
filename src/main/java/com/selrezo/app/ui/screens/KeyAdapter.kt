/*
 * Maps a list index to a key computed from its item.
 */
package com.selrezo.app.ui.screens

class KeyAdapter(private val key: (Any) -> Any, private val items: List<Any>) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
