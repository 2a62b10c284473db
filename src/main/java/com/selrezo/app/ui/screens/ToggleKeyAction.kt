/*
 * Toggles a key in the shared selection, removing it if present and appending it otherwise, always
 * assigning a new list.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleKeyAction(private val key: String, private val selected: MutableState<List<String>>) : () -> Unit {
    override fun invoke() { selected.value = if (selected.value.contains(key)) selected.value - key else selected.value + key }
}
