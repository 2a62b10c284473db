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

/**
 * deleteConfirm is shared with DeleteConfirmButton, which compares the trimmed value against the
 * same word, so leading or trailing spaces still match.
 */
private class DeleteConfirmField(private val deleteConfirm: MutableState<String>) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Это действие необратимо: удалятся аккаунт, чаты и настройки. " + "Введите УДАЛИТЬ для подтверждения.",
                modifier = Modifier.padding(bottom = 10.dp),
                fontSize = 13.sp
            )
            OutlinedTextField(
                value = deleteConfirm.value,
                onValueChange = { it ->
                onConfirmTextChange(deleteConfirm, it)
            },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("УДАЛИТЬ") },
                shape = RoundedCornerShape(12.dp)
            )
        }
    }

    companion object {
        /**
         * Input is stored raw, untrimmed; trimming happens only when the value is compared.
         */
        fun onConfirmTextChange(deleteConfirm: MutableState<String>, it: String) {
            deleteConfirm.value = it
        }
    }
}
