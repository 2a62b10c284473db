/*
 * Key function that maps any item to null and ignores its input.
 */
package com.selrezo.app.ui.screens

internal object FolderItemsNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
