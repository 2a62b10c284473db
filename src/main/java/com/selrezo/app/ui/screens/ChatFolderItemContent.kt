/*
 * Renders one lazy-list entry of a folder's chat list. The entry at index i is treated as a chat
 * id and looked up in the UI state's chats. A match is shown inside a rounded surfaceVariant
 * container through FolderChatChip, which handles removal through the view model.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.selrezo.app.data.model.ChatFolder
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

class ChatFolderItemContent(
    private val items: List<Any?>,
    private val st: UiState,
    private val vm: SelrezoViewModel,
    private val folder: ChatFolder
) {
    @Composable
    fun Content(scope: LazyItemScope, i: Int) {
        // Every entry must be a String id. Any other type, or null, makes this cast throw.
        val cid = items[i] as String
        val chat = st.chats.find { it.id == cid }
        // An id with no matching chat in st.chats emits nothing for that item.
        chat?.let { ch ->
            Surface(shape = RoundedCornerShape(6.dp),
                color = MaterialTheme.colorScheme.surfaceVariant) {
                FolderChatChip(ch, vm, folder, cid).Content()
            }
        }
    }
}
