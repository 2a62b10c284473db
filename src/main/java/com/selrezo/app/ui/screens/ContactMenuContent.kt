/*
 * Fills the caller's ColumnScope with two dropdown entries for one contact. Both entries write the
 * same caller-owned menu flag and read the same contact. Each click handler clears the flag first
 * and then calls the view model with the contact's id.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.data.model.CallKind
import com.selrezo.app.viewmodel.SelrezoViewModel

/**
 * Dropdown menu items for a contact: start a video call or remove the contact.
 * Each item closes the menu before acting.
 */
@Composable
internal fun ColumnScope.ContactMenuContent(
    vm: SelrezoViewModel,
    contact: ServerContactDto,
    menu: MutableState<Boolean>,
) {
    // Passes the contact's id and name with CallKind.VIDEO to openDmWith. The icon is tinted with
    // the theme's primary colour.
    DropdownMenuItem(
        text = { Text("Video Call") },
        onClick = {
            menu.value = false
            vm.openDmWith(contact.id, contact.name, CallKind.VIDEO)
        },
        leadingIcon = {
            Icon(Icons.Default.Videocam, null, tint = MaterialTheme.colorScheme.primary)
        },
    )
    // Only the contact id goes to removeContact. The icon is tinted with the theme's error colour,
    // unlike the primary-tinted call entry.
    DropdownMenuItem(
        text = { Text("Remove from Contacts") },
        onClick = {
            menu.value = false
            vm.removeContact(contact.id)
        },
        leadingIcon = {
            Icon(Icons.Default.PersonRemove, null, tint = MaterialTheme.colorScheme.error)
        },
    )
}
