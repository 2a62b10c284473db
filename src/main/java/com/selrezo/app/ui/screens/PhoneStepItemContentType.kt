package com.selrezo.app.ui.screens

/** Тип содержимого элемента списка по индексу. */
internal class PhoneStepItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Index must be within items; the type comes from that item.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
