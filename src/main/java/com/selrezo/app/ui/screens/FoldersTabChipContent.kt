/*
 * Draws one chat-folder card: a header row with the folder's icon, name, chat count and delete
 * button, then a horizontal row of chips, one per chat in the folder. The composable class only
 * handles layout. Deleting the folder, building the chip list and removing a chat all go through
 * FolderCardActions, which calls the view model with the folder's id.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.model.ChatFolder
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/**
 * Folder, state and model are fixed when the object is built, so showing changed data needs a new
 * instance.
 */
class FoldersTabChipContent(
    private val folder: ChatFolder,
    private val state: UiState,
    private val model: SelrezoViewModel,
) {
  @Composable
  operator fun invoke() {
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        val icon = folder.icon
        Text(
          text = icon,
          fontSize = 20.sp,
        )
        val width = 8.dp
        Spacer(Modifier.width(width))
        // The name's weight of 1f takes the row's leftover width, which pushes the count and
        // delete button to the right edge.
        Text(
          text = folder.name,
          modifier = Modifier.weight(1f),
          fontWeight = FontWeight.SemiBold,
        )
        // The count comes from the stored ids, not from the chats that resolve, so a folder with 3
        // ids where one has no matching chat shows 3 but only 2 chips.
        val chatSize = folder.chatIds.size
        Text(
          text = "$chatSize чатов",
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          fontSize = 12.sp,
        )
        val deleteLabel = "🗑"
        // The lambda ignores the result of onDeleteFolder.
        val onDelete: () -> Unit = { FolderCardActions.onDeleteFolder(model, folder) }
        IconButton(
          onClick = onDelete,
          modifier = Modifier.size(32.dp),
        ) {
          Text(text = deleteLabel)
        }
      }
      val top = 8.dp
      LazyRow(
        modifier = Modifier.padding(top = top),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
      ) {
        // Here this is the LazyRow's LazyListScope, so the chips become the row's items.
        FolderCardActions.populateFolderChips(folder, state, model, this)
      }
    }
  }
}

/** A folder card's delete button and its chats as chips (also called by ScreenActionCallback and ScreenActionDelegate). */
internal object FolderCardActions {
  /**
   * Returns whatever deleteFolder returns, typed as Any.
   */
  @JvmStatic fun onDeleteFolder(model: SelrezoViewModel, folder: ChatFolder): Any = model.deleteFolder(folder.id)

  @JvmStatic fun populateFolderChips(
    folder: ChatFolder,
    state: UiState,
    model: SelrezoViewModel,
    scope: LazyListScope,
  ): Any {
    val chatIds = folder.chatIds
    // No key is given, so items are tracked by position. Each item scans state.chats for its id.
    scope.items(chatIds) { chatId ->
      val chat = state.chats.find { it.id == chatId }
      // An id with no chat in state still takes an item slot but emits nothing.
      if (chat != null) {
        FilterChip(
          selected = false,
          onClick = { model.removeChatFromFolder(folder.id, chatId) },
          label = {
            val tc = MaterialTheme.colorScheme.onSurface
            Row(verticalAlignment = Alignment.CenterVertically) {
              // Chip titles are cut to keep the row compact
              Text(
                text = chat.name.take(14),
                color = tc,
              )
              Spacer(Modifier.width(4.dp))
              Text(
                text = "×",
                color = tc.copy(alpha = 0.5f),
              )
            }
          },
        )
      }
    }
    // Unit is returned only to satisfy the Any return type.
    return Unit
  }
}
