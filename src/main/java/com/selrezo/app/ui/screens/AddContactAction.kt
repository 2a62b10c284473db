/*
 * Binds a fixed id to a callback, giving a no-argument action.
 */
package com.selrezo.app.ui.screens

internal class AddContactAction(private val addContactLk: (String) -> Unit, private val id: String) : () -> Unit {
    override fun invoke() = addContactLk(id)
}
