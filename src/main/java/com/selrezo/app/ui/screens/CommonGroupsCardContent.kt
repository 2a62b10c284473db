/*
 * Draws a vertical list of chats, one tappable row per chat with a group avatar, the chat name and
 * a comma-separated line of member names. The class implements a composable function type, so it
 * can be passed as a value wherever composable content is expected. Each row's click goes through
 * openChat to CommonGroupRowAction.onChatClick with the held view model and that row's chat.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.ui.components.SelrezoAvatar
import com.selrezo.app.viewmodel.SelrezoViewModel

class CommonGroupsCardContent(
    private val commonGroups: List<Chat>,
    private val vm: SelrezoViewModel
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Rows follow list order; an empty list renders an empty Column, and a chat listed
            // twice renders twice.
            commonGroups.forEach { chat ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = { openChat(vm, chat) })
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    SelrezoAvatar(
                        name = chat.name,
                        type = ChatType.GROUP,
                        size = 42.dp
                    )

                    Spacer(modifier = Modifier.width(14.dp))

                    // weight(1f) gives the texts whatever width the 42dp avatar and the 14dp
                    // spacer leave, so the ellipsis cuts at the row edge.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = chat.name,
                            fontSize = 15.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )

                        // Blank names are dropped so no stray separators appear; values "Ana", "
                        // ", "Bo" give "Ana, Bo", and all-blank values give an empty second line.
                        val memberNames = chat.memberNames.values
                            .filter { it.isNotBlank() }
                            .joinToString(", ")

                        Text(
                            text = memberNames,
                            color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }

    private fun openChat(vm: SelrezoViewModel, chat: Chat) {
        CommonGroupRowAction.onChatClick(vm, chat)
    }
}
