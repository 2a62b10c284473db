/*
 * Maps a list index to the content type of that item.
 */
package com.selrezo.app.ui.screens

class ItemsContentTypeByIndex(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
