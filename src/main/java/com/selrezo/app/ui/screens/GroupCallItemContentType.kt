/*
 * Adapts an item-based content-type function to an index-based one by looking up the item first.
 */
package com.selrezo.app.ui.screens

class GroupCallItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
