package com.selrezo.app.ui.screens

// Maps a lazy-list index to the key of the item at that index.
internal class ChatItemsKeyAdapter(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Any?, Any> {
    /**
     * The index arrives boxed; a non-Number argument throws ClassCastException.
     */
    override fun invoke(boxedIndex: Any?): Any = invoke((boxedIndex as Number).toInt())

    operator fun invoke(index: Int): Any = key(items[index])
}
