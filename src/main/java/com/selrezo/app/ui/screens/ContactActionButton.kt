/*
 * Renders the trailing action for one contact row. The relation decides what appears: a check icon
 * for an existing contact, or a text button that calls the view model or ContactAddAction.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class ContactActionButton(
    private val isContact: Boolean,
    private val c: ServerContactDto,
    private val vm: SelrezoViewModel,
    private val addContact: (String) -> Unit,
) {
    @Composable
    fun invoke() {
            // isContact overrides c.relation, so a known contact shows the icon even if its
            // relation says "outgoing" or "incoming". Any relation value not matched here falls
            // through to the add button.
            when (if (isContact) "contact" else c.relation) {
                "contact" -> androidx.compose.material3.Icon(
                    Icons.Default.CheckCircle, "В контактах",
                    tint = SC.Green,
                    modifier = Modifier.padding(end = 12.dp),
                )
                "outgoing" -> TextButton(
                    onClick = { c.requestId?.let { vm.cancelContactRequest(it) } }
                ) { Text("Отменить") }
                "incoming" -> TextButton(
                    onClick = { c.requestId?.let { vm.respondFromSearch(it, true) } }
                ) { Text("Принять") }
                else -> TextButton(onClick = { ContactAddAction.selectContact(addContact, c) }) { Text("В контакты") }
            }
    }
}
