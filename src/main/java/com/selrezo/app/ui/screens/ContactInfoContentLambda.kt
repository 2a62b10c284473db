/*
 * Renders an editable name field for a contact, with a small hint line below it that shows the
 * profile name. The text lives in a MutableState owned by the caller, which supplies the starting
 * value and reads back each edit; invoke only writes to it and caps its length.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.data.model.Chat

internal class ContactInfoContentLambda(
    private val dto: ServerContactDto?,
    private val chat: Chat,
    private val state: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // Reading state.value during composition makes this composable recompose whenever the
        // field's text changes.
        val s: String = state.value
        // Falls back to the chat name when the server name is missing or blank
        val realName: String =
            if (dto != null) (dto.realName?.takeIf { str -> str.isNotBlank() } ?: chat.name) else chat.name
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            OutlinedTextField(
                value = s,
                onValueChange = {
                    state.value = it.take(64)
                },
                label = { Text("Имя") },
                singleLine = true
            )
            // When dto is null, the hint shows chat.name.
            Text(
                "Это имя видите только вы. В профиле: $realName",
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
        }
    }
}
