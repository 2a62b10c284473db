/*
 * Key function that returns null for every item it is given.
 */
package com.selrezo.app.ui.screens

internal object CallsItemsNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
