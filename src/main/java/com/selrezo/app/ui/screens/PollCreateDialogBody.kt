/*
 * Renders the body of a poll-creation form that edits state owned by the caller: a question field,
 * one row per answer option, and two toggles. Every edit writes into the passed-in states, so the
 * caller reads those same objects when it builds the poll. Question and switch changes go through
 * PollFormActions, while option text is assigned in place. Which buttons appear limits how many
 * options the user can add or remove.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.text.take

@Composable
internal fun PollCreateDialogBody(
    opts: SnapshotStateList<String>,
    qState: MutableState<String>,
    multiState: MutableState<Boolean>,
    anonState: MutableState<Boolean>,
) {
    // Vertical scrolling keeps every field reachable when many options plus the toggles are taller
    // than the dialog.
    Column(
        Modifier
            .verticalScroll(rememberScrollState()),
    ) {
        OutlinedTextField(
            value = qState.value,
            onValueChange = { PollFormActions.onTextChange(qState, it) },
            label = { Text("Вопрос") },
            singleLine = false,
            modifier = Modifier.fillMaxWidth(),
        )
        // Each row captures its index i, so typing into or removing a row acts on that list
        // position, and the rows rebuild whenever opts changes.
        opts.forEachIndexed { i, v ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = v,
                    onValueChange = { opts[i] = it.take(100) },
                    label = { Text("Вариант ${i + 1}") },
                    singleLine = true,
                    modifier = Modifier.weight(1f).padding(top = 6.dp),
                )
                // The remove button is hidden once only two options remain, so this button cannot
                // take the list below two.
                if (opts.size > 2) {
                    IconButton(onClick = { PollFormActions.removeOption(opts, i) }) {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "Удалить вариант",
                        )
                    }
                }
            }
        }
        // The add button shows only while fewer than ten options exist; adding the tenth hides it.
        if (opts.size < 10) {
            TextButton(onClick = { PollFormActions.addOption(opts) }) {
                Text("+ Добавить вариант")
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Несколько ответов",
                modifier = Modifier.weight(1f),
            )
            // The switch shows multiState's current value and passes each toggle to
            // PollFormActions.
            Switch(
                checked = multiState.value,
                onCheckedChange = { PollFormActions.onSwitchChange(multiState, it) },
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Анонимный опрос",
                modifier = Modifier.weight(1f),
            )
            Switch(
                checked = anonState.value,
                onCheckedChange = { PollFormActions.onCheckedChange(anonState, it) },
            )
        }
    }
}
