/*
 * Content-type function that ignores its item and always returns null, giving all items one type.
 */
package com.selrezo.app.ui.screens

object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(v: Any?): Nothing? = null
}
