/*
 * Shows a chat's messages and call-history entries as one time-ordered list grouped under date
 * headers, with a floating button that jumps to the newest entry. ChatMessageList is invoked as a
 * composable with the scaffold's padding and fills a LazyColumn through populateChatList.
 * populateChatList filters messages by the current search text, merges them with calls, sorts them
 * by time and groups them by formatted date. ChatMessageKeys supplies each entry's list key and
 * timestamp, and ScrollToLatestAction starts the scroll-to-newest effect in a given coroutine
 * scope.
 */
package com.selrezo.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selrezo.app.data.api.CallHistoryDto
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageContent
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.LinkedHashMap

/**
 * The caller creates and owns every state holder passed in here; this class only reads or forwards
 * them.
 */
internal class ChatMessageList(
    private val vm: SelrezoViewModel,
    private val uiState: State<UiState>,
    private val listState: LazyListState,
    private val chat: Chat,
    private val chatCalls: List<CallHistoryDto>,
    private val selected: MutableState<List<String>>,
    private val starred: State<Set<String>>,
    private val atBottom: State<Boolean>,
    private val scope: CoroutineScope,
    private val newBelow: MutableIntState,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(pad: PaddingValues) {
        isDarkUi(uiState.value)
        val addContact = rememberAddContact(vm)
        // The lambda is remembered against the State holders, not their values, so it reads
        // uiState.value, including the search text, each time it runs.
        val populate: LazyListScope.() -> Unit =
            remember(chat, vm, uiState, chatCalls, addContact, selected, starred) {
                { populateChatList(chat, chatCalls, vm, uiState, selected, addContact, starred, this) }
            }
        Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.TopStart) {
            LazyColumn(
                Modifier.fillMaxSize().padding(horizontal = 6.dp), state = listState,
                contentPadding = PaddingValues(vertical = 10.dp),
                content = populate
            )
            // The button needs at least one message, so a chat that holds only calls never shows
            // it, even when it is scrolled up.
            AnimatedVisibility(
                visible = !atBottom.value && chat.messages.isNotEmpty(),
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = 14.dp, bottom = 14.dp),
                enter = fadeIn() + scaleIn(initialScale = 0.6f),
                exit = fadeOut() + scaleOut(targetScale = 0.6f)
            ) {
                ScrollToLatestContent(scope, newBelow, listState)
            }
        }
    }

    companion object {
        private fun itemKey(e: Any): Any = ChatMessageKeys.itemKey(e)

        private fun itemTimestamp(e: Any): Long = ChatMessageKeys.itemTimestamp(e)

        private fun populateChatList(
            chat: Chat,
            chatCalls: List<CallHistoryDto>,
            vm: SelrezoViewModel,
            uiState: State<UiState>,
            selected: MutableState<List<String>>,
            addContact: (String) -> Unit,
            starred: State<Set<String>>,
            lazy: LazyListScope
        ) {
            // Every chat type except AI starts with the banner, under a fixed key.
            if (chat.type != ChatType.AI) {
                lazy.item(key = "e2e-banner") { e2eBannerContent(vm, chat) }
            }
            val search = uiState.value.chatSearch
            val rawMessages = run {
                // Whitespace-only search counts as no search. Matching is a case-sensitive
                // substring test on text bodies only, so " hi " becomes "hi", which matches "this"
                // but not "Hi", and non-text messages drop out.
                val q = search?.trim()?.ifEmpty { null }
                if (q != null)
                        chat.messages.filter {
                            (it.content as? MessageContent.Text)?.body?.contains(q) == true
                        }
                    else chat.messages
            }
            // The placeholder appears only when a non-blank search finds nothing; an empty chat
            // with no search shows just the banner.
            if (rawMessages.isEmpty() && !search.isNullOrBlank()) {
                lazy.item { searchEmptyContent() }
            }
            // During a search, calls are left out, so only matching messages are listed.
            val calls = if (!search.isNullOrBlank()) emptyList() else chatCalls
            val combined =
                (rawMessages + calls).sortedBy { itemTimestamp(it) }
            // Entries with the same formatted date share one group. Groups keep the order in which
            // each first appears in the sorted list.
            val grouped = LinkedHashMap<String, MutableList<Any>>()
            combined.forEach { e ->
                val date = fmtDate(itemTimestamp(e))
                grouped.getOrPut(date) { mutableListOf() }.add(e)
            }
            grouped.forEach { (date, items) ->
                lazy.item(key = "date_$date") { dateHeaderContent(date) }
                // Each item receives the whole group list and its index, and the item composable
                // picks out its own entry.
                lazy.items(
                        count = items.size,
                        key = { itemKey(items[it]) }) {
                    ChatItemContent(
                            items,
                            chat,
                            vm,
                            selected,
                            uiState,
                            addContact,
                            starred)(this, it)
                }
            }
        }
    }
}

/** The list's item keys and times (ScreenItemSelector 12, 13). */
object ChatMessageKeys {
    /**
     * Call ids get a "call_" prefix so they stay distinct from message ids, because LazyColumn
     * keys must be unique. Any other type falls back to hashCode, and null gives 0.
     */
    @JvmStatic fun itemKey(e: Any?): Any = when (e) {
        is Message -> e.id
        is CallHistoryDto -> "call_${e.id}"
        else -> e.hashCode()
    }

    /**
     * Null and any other type get time 0, so they sort before everything else.
     */
    @JvmStatic fun itemTimestamp(e: Any?): Long = when (e) {
        is Message -> e.timestamp
        is CallHistoryDto -> e.t
        else -> 0L
    }
}

/** The jump-to-newest button (ClickActionCallback 8). */
object ScrollToLatestAction {
    /**
     * The scroll runs asynchronously in the given scope, and the launched Job is returned as Any.
     */
    @JvmStatic fun scrollToLatest(scope: CoroutineScope, listState: LazyListState, newBelow: MutableIntState): Any =
        scope.launch { ScrollToNewestEffect(listState, newBelow)() }
}
