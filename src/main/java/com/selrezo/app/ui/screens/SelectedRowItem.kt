/*
 * Shows the currently selected contacts as a horizontally scrolling row of chips followed by a
 * faint divider. The row's items come from a copy of the selection list and are keyed by contact
 * id, while each chip also receives the live list.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selrezo.app.data.api.ServerContactDto

internal class SelectedRowItem(
    private val selected: SnapshotStateList<ServerContactDto>,
) {
    @Composable
    fun LazyItemScope.Content() {
        LazyRow(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            populateSelectedRow(selected, this)
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f))
    }

    companion object {
        private fun contactIdKey(dto: ServerContactDto): Any = dto.id

        private fun populateSelectedRow(
            list: SnapshotStateList<ServerContactDto>,
            scope: LazyListScope,
        ) {
            // Copying once keeps the count, key and content lambdas indexing the same entries,
            // even if the live list changes while the items are laid out.
            val entries = list.toList()
            scope.items(
                count = entries.size,
                key = { index -> contactIdKey(entries[index]) },
            ) { index ->
                val c = entries[index]
                ContactChipContent(c, list)
            }
        }
    }
}
