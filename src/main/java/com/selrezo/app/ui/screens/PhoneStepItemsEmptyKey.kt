package com.selrezo.app.ui.screens

/** Тип содержимого по умолчанию для элементов списка: всегда null. */
internal object PhoneStepItemsEmptyKey : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
