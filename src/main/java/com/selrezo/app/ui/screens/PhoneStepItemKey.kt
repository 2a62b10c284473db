package com.selrezo.app.ui.screens

/** Ключ элемента списка по индексу. */
internal class PhoneStepItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Index must be within items; the key comes from that item.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
