package com.selrezo.app.ui.screens

import com.selrezo.app.data.api.ServerContactDto

private class ItemKeyLookup(
    private val key: (ServerContactDto) -> Any,
    private val items: List<ServerContactDto>,
) : (Int) -> Any {
    /**
     * Same mapping as ItemKeyAt: the item's key at this index, and an out-of-range index throws.
     */
    override fun invoke(index: Int): Any =
        key.invoke(items[index])
}
