/*
 * Function object that sets the held cPhoto flag to false.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableState

private class HidePhotoAction(private val cPhoto: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        cPhoto.value = false
    }
}
