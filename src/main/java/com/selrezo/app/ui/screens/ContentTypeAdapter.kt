/*
 * Maps a list index to the content type of its item.
 */
package com.selrezo.app.ui.screens

class ContentTypeAdapter(
    private val contentType: (Any) -> Any, private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int) = contentType(items[index])
}
