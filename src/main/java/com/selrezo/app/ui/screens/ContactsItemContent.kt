/*
 * Draws one contact row in a lazy list: the contact at the given index is shown by name inside a
 * rounded, translucent surface. A tap on the row is passed, with the view model and the contact,
 * to rowClick. Two per-item flags kept with remember control an avatar dialog and a dropdown menu.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.ui.capsule.capText
import com.selrezo.app.viewmodel.SelrezoViewModel

/**
 * Элемент списка контактов в LazyColumn.
 */
class ContactsItemContent(private val items: List<ServerContactDto>, private val vm: SelrezoViewModel) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
            // List.get throws for an index outside items, so the caller must pass an index below
            // items.size.
            val c = items.get(index)
            val menuOpen = remember { mutableStateOf(false) }
            val avatarViewer = remember { mutableStateOf(false) }
            if (avatarViewer.value) {
                // The dismiss lambda clears the flag, which removes the dialog on the next
                // recomposition.
                AvatarViewerDialog(c.name, c.avatar, remember { { avatarViewer.value = false } })
            }

            // Clipping before clickable keeps the touch ripple inside the 24dp rounded corners;
            // the click lambda is rebuilt only when vm or c changes.
            val rowModifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp).clip(RoundedCornerShape(24.dp)).clickable(onClick = remember(vm, c) { { rowClick(vm, c) } })
            val glassShape = RoundedCornerShape(24.dp)
            // Uses the same 24dp shape as the clip, with a 5% white fill and a 1dp border at 9%
            // white.
            Surface(modifier = rowModifier, shape = glassShape, color = Color.White.copy(alpha = 0.05F), contentColor = capText(), tonalElevation = 0.dp, shadowElevation = 0.dp, border = BorderStroke(1.dp, Color.White.copy(alpha = 0.09F)), content = {
                Row(modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(c.name)
                }

                DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                }
            })
        }
}
