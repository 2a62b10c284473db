/*
 * Adapts a per-item key function into an index-based lookup that reads items[index].
 */
package com.selrezo.app.ui.screens

private class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key(item)
    }
}
