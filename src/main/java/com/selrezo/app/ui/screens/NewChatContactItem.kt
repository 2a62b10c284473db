/*
 * Draws one row of the new-chat contact list. Tapping the row opens a direct chat with that
 * person. People not already in the UI state's contacts also get an Add button, which passes their
 * id to the remembered add-contact action.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilledTonalButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

private class NewChatContactItem(
    private val items: List<ServerContactDto>,
    private val st: UiState,
    private val vm: SelrezoViewModel
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val c = items[index]
        // Matches on id rather than object equality, so a contact counts as known even when it is
        // a separate object.
        val isContact = st.contacts.any { it.id == c.id }
        val addContact = rememberAddContact(vm)
        val onClick: () -> Unit = remember(vm, c) { { vm.openDmWith(c.id, c.name) } }
        PersonRow(c, onClick = onClick) {
            // Only people who are not contacts yet get an add button
            if (!isContact) {
                FilledTonalButton(onClick = { addContact(c.id) }) { Text("Add", fontSize = 12.sp) }
            }
        }
    }

}
