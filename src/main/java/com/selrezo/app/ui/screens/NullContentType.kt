/*
 * Content-type function that returns null for every item.
 */
package com.selrezo.app.ui.screens

object NullContentType : Function1<Any?, Void?> {
    override fun invoke(item: Any?) = null
}
