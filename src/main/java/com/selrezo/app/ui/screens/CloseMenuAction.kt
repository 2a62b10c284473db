/*
 * Function object that sets the held menu flag to false.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableState

private class CloseMenuAction(private val menu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menu.value = false
    }
}
