/*
 * Shows a height-capped, scrollable list of chats that can receive forwarded messages, leaving out
 * AI chats and channels. Each row shows the chat's avatar and name. Tapping a row asks the view
 * model to forward the given message ids from the current chat to that chat. It then updates two
 * states owned by the caller: it empties the selection and turns off the forward-open flag.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.ui.components.SelrezoAvatar
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/* -- Forward target list: every chat except AI chats and channels -- */
@Composable
internal fun ForwardTargetList(
    st: State<UiState>,
    vm: SelrezoViewModel,
    chat: Chat,
    ids: List<String>,
    selected: MutableState<List<String>>,
    forwardOpen: MutableState<Boolean>
) {
    // Height is capped at 420 dp, so a long chat list scrolls inside this box.
    LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
        // Filtering runs inside the content lambda, so it is redone whenever that lambda runs
        // again. If no chats qualify, the list is empty.
        val chats = st.value.chats.filter { it.type != ChatType.AI && it.type != ChatType.CHANNEL }
        // LazyColumn requires keys to be unique; a duplicate key throws at runtime.
        items(chats, key = { ChatIdKey.chatIdKey(it) }) { target ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .clickable {
                        // Uses the ids passed in, not the selected state, as the messages to
                        // forward.
                        vm.forwardMessages(chat.id, ids, target.id)
                        // Clearing the selection and the open flag after one tap leaves nothing
                        // selected and hides the list.
                        selected.value = emptyList()
                        forwardOpen.value = false
                    }
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                SelrezoAvatar(target.name, target.type, size = 38.dp, avatarUrl = target.avatar)
                Spacer(Modifier.width(12.dp))
                Text(
                    text = target.name,
                    fontSize = 15.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
