package com.selrezo.app.ui.screens

/**
 * Returns null for every item, whatever is passed in.
 */
private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
