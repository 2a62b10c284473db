package com.selrezo.app.ui.screens

/**
 * Returns null as the content type for every index.
 */
class IndexedNullContentType(private val items: List<Any>) : Function1<Int, Any?> {
    // The item is still read so that an index out of range fails here.
    override fun invoke(index: Int) = null.also { items[index] }
}
