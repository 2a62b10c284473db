/*
 * Toggles message e's id in the shared selection; assigning a new list instead of mutating the old
 * one lets Compose observe the change.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableState
import com.selrezo.app.data.model.Message

internal class ToggleSelectionAction(private val e: Message, private val selected: MutableState<List<String>>) : () -> Unit {
    override fun invoke() { selected.value = if (selected.value.contains(e.id)) selected.value - e.id else selected.value + e.id }
}
