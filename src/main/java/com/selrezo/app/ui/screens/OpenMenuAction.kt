/*
 * Function object that sets the held menu flag to true.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableState

private class OpenMenuAction(private val menu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menu.value = true
    }
}
