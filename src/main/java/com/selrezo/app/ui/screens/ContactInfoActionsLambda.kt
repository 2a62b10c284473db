/*
 * Renders the contact-info action strip as a lazy-list item: a rounded black capsule holding
 * evenly spaced ProfileAction tiles. The class keeps the view model, chat, group flag and a shared
 * addMembers flag from its constructor, and invoke picks which tiles to show from the chat's type,
 * blocked state and member permissions. Most taps go to ContactActionTileActions; the add-member
 * tile only sets addMembers to true, so whoever owns that state must react to it.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.ui.capsule.Cap
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class ContactInfoActionsLambda(
    private val viewModel: SelrezoViewModel,
    private val chat: Chat,
    private val isGroup: Boolean,
    private val addMembers: MutableState<Boolean>
) {
    /**
     * Called as an extension on LazyItemScope, so it only runs inside a lazy list item; it holds
     * no state and rebuilds the row from the fields on each recomposition.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Modifier order matters: the outer padding comes before clip, so the 12dp margin stays
        // outside the black capsule, and the inner padding comes after border, so the tiles stay
        // off the edge.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 0.dp)
                .clip(RoundedCornerShape(36.dp))
                .background(Cap.CapsuleBlack)
                .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(36.dp))
                .padding(horizontal = 8.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // The message tile is always shown and is the only one marked active.
            ProfileAction(Icons.Filled.ChatBubble, "Написать", active = true) {
                ContactActionTileActions.backToChat(viewModel)
            }
            // Call tiles need both conditions: a channel, or a blocked chat, hides audio and
            // video.
            if (chat.type != ChatType.CHANNEL && !chat.isBlocked) {
                ProfileAction(Icons.Filled.Call, "Аудио") {
                    ContactActionTileActions.startAudioCall(viewModel, chat)
                }
                ProfileAction(Icons.Filled.Videocam, "Видео") {
                    ContactActionTileActions.startVideoCall(viewModel, chat)
                }
            }
            if (isGroup) {
                // Anyone may add members when the group allows it, otherwise only owners and admins
                val canAdd = chat.permMembers == "all" || chat.memberRoles[viewModel.myUserId()] in setOf("owner", "admin")
                // Example: with permMembers "all" every member sees the tile; otherwise a user
                // mapped to "admin" sees it, while a user missing from memberRoles gets null,
                // which is not in the set, so the tile stays hidden.
                if (canAdd) {
                    ProfileAction(Icons.Filled.PersonAdd, "Добавить") { addMembers.value = true }
                }
            }
            ProfileAction(Icons.Filled.Search, "Поиск") {
                ContactActionTileActions.searchInChat(viewModel)
            }
        }
    }
}
