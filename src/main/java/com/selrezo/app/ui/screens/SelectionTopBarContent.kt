/*
 * Renders the top bar shown while items are selected: a close button, the selected count, and a
 * row of action buttons, where each optional action appears only when its callback is non-null.
 * Delete has no null check, so it is always shown. Copy, pin, note and report are grouped into an
 * overflow menu. That menu's open flag is remembered locally and handed to SelectionTopBarMenu.
 * The star icon's look follows allStarred through SelectionTopBarStarIcon.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Forward
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Reply
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A null callback hides its control. For example, onReply = null with only onCopy set gives close,
 * count, delete and the overflow button.
 */
@Composable
internal fun SelectionTopBarContent(
    onClose: () -> Unit,
    count: Int,
    onReply: (() -> Unit)?,
    onStar: (() -> Unit)?,
    onDelete: () -> Unit,
    onForward: (() -> Unit)?,
    onRemind: (() -> Unit)?,
    onCopy: (() -> Unit)?,
    onPin: (() -> Unit)?,
    onNote: (() -> Unit)?,
    onReport: (() -> Unit)?,
    allStarred: Boolean,
    pinned: Boolean,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        IconButton(onClick = onClose) {
            Text("✕", fontSize = 20.sp)
        }
        // weight(1f) lets the count take all leftover width, which pushes the action buttons to
        // the right edge despite Arrangement.Start.
        Text(
            text = count.toString(),
            modifier = Modifier
                .weight(1f)
                .padding(start = 6.dp),
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
        )
        if (onReply != null) {
            IconButton(onClick = onReply) {
                Icon(Icons.Default.Reply, contentDescription = "Ответить")
            }
        }
        if (onStar != null) {
            IconButton(onClick = onStar) {
                SelectionTopBarStarIcon(allStarred = allStarred)
            }
        }
        IconButton(onClick = onDelete) {
            Icon(Icons.Default.Delete, contentDescription = "Удалить")
        }
        if (onForward != null) {
            IconButton(onClick = onForward) {
                Icon(Icons.Default.Forward, contentDescription = "Переслать")
            }
        }
        if (onRemind != null) {
            IconButton(onClick = onRemind) {
                Icon(Icons.Default.Notifications, contentDescription = "Напоминание")
            }
        }
        // The overflow button appears if any one of the four menu callbacks is set, so a lone
        // onReport still gets a menu; with all four null, nothing is drawn here.
        if (onCopy != null || onPin != null || onNote != null || onReport != null) {
            Box(contentAlignment = Alignment.TopStart) {
                // The menu content receives the state itself so its items can close the menu.
                val menuOpen: MutableState<Boolean> = remember { mutableStateOf(false) }
                IconButton(onClick = { menuOpen.value = true }) {
                    Icon(Icons.Default.MoreVert, contentDescription = "Ещё")
                }
                // Tapping outside or pressing back clears the remembered flag. Because the flag
                // lives inside this conditional Box, it is dropped if all four menu callbacks
                // become null.
                DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                    SelectionTopBarMenu(onCopy, onPin, onNote, onReport, menuOpen, pinned)
                }
            }
        }
    }
}
