/*
 * Draws one contact row: a tappable avatar, the name with a one-line status under it, then call,
 * message and overflow-menu buttons. The photo and menu flags are MutableState objects owned by
 * the caller. This code only sets cPhoto to true, and it opens and closes the menu.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.ui.components.SelrezoAvatar
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel

@Composable
internal fun ContactsRowContent(
    vm: SelrezoViewModel,
    dto: ServerContactDto,
    cPhoto: MutableState<Boolean>,
    menu: MutableState<Boolean>
) {
    Row(
        Modifier.padding(start = 12.dp, top = 10.dp, end = 2.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Clip comes before clickable so the ripple and tap area follow the circle. Tapping never
        // resets cPhoto, so the caller must clear it.
        Box(Modifier.clip(CircleShape).clickable(onClickLabel = "Открыть фото") { cPhoto.value = true }) {
            // The online dot uses the same exact "online" string test as the subtitle, so any
            // other status counts as offline.
            SelrezoAvatar(dto.name, ChatType.DM, dto.status == "online", 44.dp, dto.avatar)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives this column the width the avatar and buttons leave. Long text is then
        // cut with an ellipsis rather than pushing the buttons off the row.
        Column(Modifier.weight(1f)) {
            Text(dto.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The subtitle falls back in order: the online label, then a non-blank bio, then the
            // last-seen label if lastSeen is non-null, then the phone. For example, an offline
            // contact with bio "  " and no lastSeen shows the phone.
            val sub = if (dto.status == "online") "в сети"
                else dto.bio.ifBlank { dto.lastSeen?.let { lastSeenLabel(it.toLong()) } ?: dto.phone }
            Text(sub, color = if (dto.status == "online") SC.Green else MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        IconButton(onClick = { onCallClick(vm, dto) }) { Icon(Icons.Default.Call, "Позвонить") }
        IconButton(onClick = { onMessageClick(vm, dto) }) { Icon(Icons.Default.Send, "Написать") }
        // Sharing one Box anchors the DropdownMenu popup to the overflow button.
        Box {
            IconButton(onClick = { menu.value = true }) { Icon(Icons.Default.MoreVert, "Ещё") }
            // Tapping outside the menu resets menu.value, and contactMenuItems gets the same
            // state.
            DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                contactMenuItems(vm, dto, menu)
            }
        }
    }
}
