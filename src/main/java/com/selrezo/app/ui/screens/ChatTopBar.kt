/*
 * Builds the chat screen header. While the selected list of message ids is non-empty, it shows a
 * selection action bar whose callbacks call ChatSelectionActions. Otherwise it shows
 * ChatScreen11Content inside a transparent Surface. ChatTopBar holds the state handles and is
 * itself invoked as a composable. selectionChrome turns the current selection into nullable
 * callbacks, passing null to withhold an action.
 */
package com.selrezo.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import com.selrezo.app.data.api.CallHistoryDto
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageContent
import com.selrezo.app.data.model.MessageStatus
import com.selrezo.app.ui.capsule.Cap
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState
import kotlinx.coroutines.CoroutineScope

/** Верхняя панель действий, пока выделены сообщения. */
@Composable
private fun selectionChrome(
    selectedMessages: List<Message>,
    selected: MutableState<List<String>>,
    callsSelected: Boolean, viewModel: SelrezoViewModel, clipboard: ClipboardManager,
    pinnedHere: List<String>, chat: Chat, context: Context, starred: State<Set<String>>,
    deleteAsk: MutableState<Boolean>, forwardOpen: MutableState<Boolean>,
    reportMsg: MutableState<String?>, remindFor: MutableState<Message?>,
) {
    // Non-null only when exactly one message is selected. With three selected, singleOrNull gives
    // null, so reply, pin, report and remind get null callbacks and isPinned is false.
    val first = selectedMessages.singleOrNull()
    // Keeps bodies of text messages only. Selecting one text and one photo yields one body, so
    // copy and share stay available. Selecting only non-text messages leaves the list empty and
    // turns both off.
    val texts = selectedMessages.mapNotNull { (it.content as? MessageContent.Text)?.body }
    // count and allStarred read the id list in selected, not selectedMessages. allStarred would be
    // true for an empty list, but this is only called when the list is non-empty. Delete is
    // offered even when calls are selected.
    SelectionTopBar(
        count = selected.value.size,
        allStarred = selected.value.all { it in starred.value },
        onClear = { selected.value = emptyList() },
        // Ответ — только на одно выбранное сообщение и не при выделенных звонках.
        onReply = first?.takeIf { !callsSelected }?.let { m -> { ChatSelectionActions.replyToMessage(viewModel, m, selected) } },
        onStar = if (callsSelected) null else { { ChatSelectionActions.starSelected(viewModel, selected) } },
        onDelete = { ChatSelectionActions.onShow(deleteAsk) },
        onForward = if (callsSelected) null else { { ChatSelectionActions.onShow(forwardOpen) } },
        onCopy = if (texts.isNotEmpty() && !callsSelected) { { ChatSelectionActions.copySelectedText(clipboard, texts, selected) } } else null,
        // isPinned: выбранное сообщение уже закреплено в этом чате.
        isPinned = first != null && first.id in pinnedHere,
        onPin = first?.takeIf { it.status != MessageStatus.SENDING }?.let { m ->
            { ChatSelectionActions.togglePinMessage(viewModel, chat, m, selected) }
        },
        // ACTION_SEND через системный выбор приложения.
        onShare = if (texts.isNotEmpty()) { { ChatSelectionActions.shareSelectedText(chat, texts, context, selected) } } else null,
        // Жалоба — только на одно входящее, уже отправленное сообщение.
        onReport = first?.takeIf { !it.fromMe && it.status != MessageStatus.SENDING }?.let { m ->
            { ChatSelectionActions.setTargetMessageId(m, selected, reportMsg) }
        },
        // Напоминание — только для отправленного сообщения, не в ИИ-чате и если canPoll.
        onRemind = first?.takeUnless {
            // takeUnless yields null if any condition holds. A single message still SENDING gets
            // no remind action, even in a non-AI chat where canPoll is true.
            it.status == MessageStatus.SENDING || chat.type == ChatType.AI || !viewModel.canPoll(chat)
        }?.let { m -> { ChatSelectionActions.setRemindMessage(m, selected, remindFor) } },
    )
}

/** Шапка экрана чата: панель выделения либо прозрачная Surface с обычным содержимым. */
class ChatTopBar(private val selectedMessages: List<Message>, private val selected: MutableState<List<String>>, private val callsSelected: Boolean, private val viewModel: SelrezoViewModel, private val clipboard: ClipboardManager, private val pinnedHere: List<String>, private val chat: Chat, private val context: Context, private val starred: State<Set<String>>, private val deleteAsk: MutableState<Boolean>, private val forwardOpen: MutableState<Boolean>, private val reportMsg: MutableState<String?>, private val remindFor: MutableState<Message?>, private val pinnedMsg: Message?, private val chatCalls: List<CallHistoryDto>, private val scope: CoroutineScope, private val listState: LazyListState, private val st: State<UiState>) {
    /**
     * The operator lets an instance be called as ChatTopBar(...)(). Reading selected.value here
     * recomposes the header when the selection changes.
     */
    @Composable operator fun invoke() {
        // Any selected id switches to the action bar. Clearing the selection through onClear
        // returns to the normal header.
        if (selected.value.isNotEmpty()) selectionChrome(selectedMessages, selected, callsSelected, viewModel, clipboard, pinnedHere, chat, context, starred, deleteAsk, forwardOpen, reportMsg, remindFor) else Surface(color = Color.Transparent, contentColor = Cap.Cream) {
        // The content object is built and immediately invoked. It also receives selected and
        // pinnedHere.
        ChatScreen11Content(pinnedMsg, chat, chatCalls, scope, listState, st, viewModel, selected, pinnedHere)()
    }
    }
}
