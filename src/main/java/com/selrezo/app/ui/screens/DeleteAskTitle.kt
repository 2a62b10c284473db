/*
 * Builds the delete-confirmation title from the selection count and whether calls are selected.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DeleteAskTitle(
    private val callsSelected: Boolean,
    private val selected: MutableState<List<String>>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val selCount = selected.value.size
        // One selected item gets a call- or message-specific question; any other count, zero
        // included, shows the number.
        Text(
            if (selCount == 1)
                    (if (callsSelected) "Удалить звонок из чата?"
                    else "Удалить сообщение?")
                else "Удалить ($selCount)?"
        )
    }
}
