/*
 * Draws a small chip for one chat inside a folder: the chat's name in 12sp text, a 4dp gap, then a
 * 12dp close icon. Tapping the icon asks the view model to remove the entry cid from the folder
 * with folder.id, so cid must belong to the chat shown.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatFolder
import com.selrezo.app.viewmodel.SelrezoViewModel

class FolderChatChip(
    private val chat: Chat,
    private val vm: SelrezoViewModel,
    private val folder: ChatFolder,
    private val cid: String
) {
    @Composable
    fun Content() {
        Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only the icon below is clickable, so tapping the name does nothing.
            Text(chat.name, fontSize = 12.sp)
            Spacer(Modifier.width(4.dp))
            // Removal uses cid, not chat.id. ChatFolderItemContent passes the id it found the chat
            // by, so the two agree there.
            Icon(Icons.Default.Close, null,
                modifier = Modifier.size(12.dp).clickable { vm.removeChatFromFolder(folder.id, cid) },
                tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
