/*
 * Draws one entry of the selected-contacts list: an avatar with a small close badge over its
 * bottom-end corner, and the contact's first name beneath it. The entry finds its contact in items
 * by index, and a tap anywhere on it removes that contact from the shared selected list. Since
 * selected is a SnapshotStateList, the removal triggers recomposition of any UI that reads it.
 * items and selected are separate references, so removing from selected does not by itself change
 * items.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.ui.components.SelrezoAvatar

private class NewChatItemContent(
    private val items: List<ServerContactDto>,
    private val selected: SnapshotStateList<ServerContactDto>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope, i: Int
    ) {
        // items[i] fails if i is out of range. The click lambda below captures c, so a tap removes
        // the first element of selected that is equal to c.
        val c = items[i]
        // The fixed 62.dp width keeps every entry the same size whatever the name length. The
        // whole column, not just the badge, is the tap target.
        Column(
            modifier = Modifier.width(62.dp).clickable { selected.remove(c) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                // Every contact is drawn as a DM avatar, with avatarUrl taken from the contact.
                SelrezoAvatar(
                    name = c.name,
                    type = ChatType.DM,
                    size = 50.dp,
                    avatarUrl = c.avatar
                )
                // The 18.dp badge sits on the bottom-end corner of the 50.dp avatar. It has no
                // click handler of its own and only marks the entry as removable.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(18.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.onSurfaceVariant),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Убрать",
                        modifier = Modifier.size(12.dp),
                        tint = MaterialTheme.colorScheme.surface
                    )
                }
            }
            // Only the text before the first space is shown, so "First Last" gives "First". A name
            // with no space is shown whole, and a name starting with a space gives an empty
            // string. A long first part is cut to one line with an ellipsis.
            Text(
                text = c.name.split(" ").first(),
                fontSize = 11.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
