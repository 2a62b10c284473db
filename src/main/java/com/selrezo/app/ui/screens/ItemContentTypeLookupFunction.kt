/*
 * Turns an item-to-content-type function into an index lookup over a list snapshot.
 */
package com.selrezo.app.ui.screens

/**
 * An index outside the snapshot's range throws IndexOutOfBoundsException when the lookup runs.
 */
internal fun itemContentTypeLookup(contentType: (Any?) -> Any?, snapshot: List<Any?>): (Int) -> Any? = { i -> contentType(snapshot[i]) }
