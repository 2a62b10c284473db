package com.selrezo.app.ui.screens

// Maps a lazy-list index to the content type of the item at that index.
internal class ChatItemsTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Any?, Any?> {
    /**
     * The boxed index is unwrapped here; a null or non-Number argument throws.
     */
    override fun invoke(boxedIndex: Any?): Any? = invoke((boxedIndex as Number).toInt())

    operator fun invoke(index: Int): Any? = contentType(items[index])
}
