/*
 * Shows the warning text and the field where the user types the deletion word. Each edit goes
 * through DeleteConfirmTextAction, which writes the raw text into the shared deleteConfirm state.
 * ConfirmDeleteButton reads that same state both to enable itself and to confirm. The prompt names
 * only «удалить», but the button also accepts the other words in its set.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun DeleteConfirmField(deleteConfirm: MutableState<String>) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Это действие необратимо. Напиши «удалить» для подтверждения.",
            modifier = Modifier.padding(bottom = 10.dp),
            fontSize = 13.sp
        )
        // The field displays deleteConfirm.value, so the text changes on screen only after
        // onTextChange writes the state; dropping that write would freeze the field.
        OutlinedTextField(
            value = deleteConfirm.value,
            onValueChange = { DeleteConfirmTextAction.onTextChange(deleteConfirm, it) },
            modifier = Modifier.fillMaxWidth(),
            label = {
                DeleteFieldLabel()
            },
            shape = RoundedCornerShape(12.dp)
        )
    }
}

/**
 * Stores the raw input unchanged. Trimming, lowercasing and ё→е happen only in
 * ConfirmDeleteButton, so " Удалить" still matches (also called by QueryChangeHandler).
 */
internal object DeleteConfirmTextAction {
    /**
     * run returns the assignment's Unit, which is handed back as Any.
     */
    @JvmStatic fun onTextChange(deleteConfirm: MutableState<String>, value: String): Any = run { deleteConfirm.value = value }
}
