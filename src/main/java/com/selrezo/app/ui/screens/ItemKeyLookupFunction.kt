/*
 * Turns an item-to-key function into an index lookup over a list snapshot.
 */
package com.selrezo.app.ui.screens

/**
 * The lookup fails for any index outside the snapshot's range.
 */
internal fun itemKeyLookup(key: (Any?) -> Any, snapshot: List<Any?>): (Int) -> Any = { i -> key(snapshot[i]) }
