/*
 * Turns a per-contact key function into an index-based one, returning the key of items[index].
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.data.api.ServerContactDto

private class ItemKeyAt(
    private val key: (ServerContactDto) -> Any,
    private val items: List<ServerContactDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key.invoke(items[index])
}
