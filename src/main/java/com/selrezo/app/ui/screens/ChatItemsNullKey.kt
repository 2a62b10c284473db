/*
 * Key function that ignores its item and always returns null.
 */
package com.selrezo.app.ui.screens

internal object ChatItemsNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
