/*
 * Function object that sets the held cPhoto flag to true.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableState

private class ShowPhotoAction(private val cPhoto: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        cPhoto.value = true
    }
}
