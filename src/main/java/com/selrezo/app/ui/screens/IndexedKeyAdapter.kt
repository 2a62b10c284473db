/*
 * Maps an index to a key built from the index and its item.
 */
package com.selrezo.app.ui.screens

class IndexedKeyAdapter(
    private val key: (Int, Any) -> Any, private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(index, items[index])
}
