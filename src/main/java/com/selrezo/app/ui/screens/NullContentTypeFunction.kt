/*
 * Content-type function that ignores its item and always returns null.
 */
package com.selrezo.app.ui.screens

object NullContentTypeFunction : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
