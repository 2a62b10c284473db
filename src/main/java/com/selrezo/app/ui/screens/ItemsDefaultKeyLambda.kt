/*
 * Key function that returns null for every item, so no key is given.
 */
package com.selrezo.app.ui.screens

object ItemsDefaultKeyLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
