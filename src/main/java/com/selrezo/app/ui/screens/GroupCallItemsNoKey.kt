/*
 * A key function that returns null for every item.
 */
package com.selrezo.app.ui.screens

object GroupCallItemsNoKey : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? {
    return null
  }
}
