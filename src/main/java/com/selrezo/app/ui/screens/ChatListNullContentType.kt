/*
 * Content-type lambda that always returns null, whatever the item.
 */
package com.selrezo.app.ui.screens

internal object ChatListNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
