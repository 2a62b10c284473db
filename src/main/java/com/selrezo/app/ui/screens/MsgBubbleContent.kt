/*
 * Renders the inside of one chat message bubble. It picks a background by whether the message
 * shows stickers, is the user's own or comes from someone else. It then stacks the sender name, a
 * forwarded label, a reply quote, a body chosen by content type, an optional translation panel and
 * a footer row of status items. The caller owns two MutableState holders: menuState sets whether
 * the dropdown menu is expanded, and editState holds draft text, where non-null shows the edit
 * dialog and null hides it. The footer's translate button goes through toggleTranslation, which
 * either asks the view model for a translation or closes the one already shown.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Forward
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageContent
import com.selrezo.app.ui.capsule.Cap
import com.selrezo.app.ui.capsule.capDark
import com.selrezo.app.ui.capsule.capText
import com.selrezo.app.ui.components.StatusTicks
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.ui.theme.SelrezoSticker
import com.selrezo.app.viewmodel.SelrezoViewModel

/**
 * Because the object defines an invoke operator, callers write MsgBubbleContent(...) as if it were
 * a plain composable function.
 */
internal object MsgBubbleContent {

    /**
     * A non-null stickers list does three things: it makes the background transparent, switches
     * text to the theme color, and replaces the body of a text message with sticker images.
     */
    @Composable
    operator fun invoke(
        stickers: List<String>?,
        mine: Boolean,
        vm: SelrezoViewModel,
        msg: Message,
        chatType: ChatType,
        replyMsg: Message?,
        linksOk: Boolean,
        selecting: Boolean,
        onAddContact: () -> Unit,
        peerName: String,
        chatId: String,
        starred: Boolean,
        menuState: MutableState<Boolean>,
        clipboard: ClipboardManager,
        editState: MutableState<String?>,
    ) {
        // стикеры рисуем без пузыря (прозрачный фон)
        val bubbleBg = when {
            // Stickers are checked before mine, so a sticker message sent by the user also gets no
            // bubble fill.
            stickers != null -> Color.Transparent
            // capDark() picks between the dark and light variants; in dark mode own bubbles use
            // alpha 0.88 and other bubbles 0.82.
            mine -> if (capDark()) Color(0xFF3A3020).copy(alpha = 0.88f) else Color(0xFFF3DFA8)
            else -> if (capDark()) Color(0xFF1B1D1C).copy(alpha = 0.82f)
                    else Color.White.copy(alpha = 0.82f)
        }
        // The background is painted with no shape, so it fills the Box's full rectangular bounds.
        Box(Modifier.background(bubbleBg)) {
            // The 10dp padding applies to every row below, including stickers, the footer and the
            // translation panel.
            Column(Modifier.padding(10.dp)) {
                // имя автора — только для чужих сообщений
                vm.displayNameOf(msg.senderId, msg.authorName)?.let { name ->
                    if (!mine) Text(
                        text = name,
                        color = if (chatType == ChatType.AI) SC.Teal else SC.Violet,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(bottom = 2.dp)
                    )
                }
                // цвет текста: у стикеров — из темы, у остальных — из палитры пузыря
                val textColor = if (stickers != null)
                    // On a transparent bubble the text sits directly over whatever lies behind it,
                    // so the bubble palette color from capText() is not used.
                    MaterialTheme.colorScheme.onSurfaceVariant else capText()
                // метка «Пересланное» над цитатой
                if (msg.forwarded) {
                    // The icon and the label share textColor at 60% alpha, so they read as one
                    // dimmed caption.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(bottom = 3.dp)
                    ) {
                        Icon(
                            Icons.Default.Forward, null,
                            modifier = Modifier.size(12.dp), tint = textColor.copy(alpha = 0.6f)
                        )
                        Text(
                            " Пересланное",
                            color = textColor.copy(alpha = 0.6f), fontSize = 11.sp,
                            fontStyle = FontStyle.Italic
                        )
                    }
                }
                // цитата отвеченного сообщения (внутри пузыря, над текстом)
                if (replyMsg != null) {
                    // The tint follows ownership: gold for own messages at 0.16 alpha, violet for
                    // others at 0.12.
                    val quoteColor = if (mine) Cap.Gold else SC.Violet
                    // height(IntrinsicSize.Min) gives the row the minimum intrinsic height of its
                    // children. That gives the bar's fillMaxHeight a bounded height, so the bar
                    // spans exactly the quoted text.
                    Row(Modifier
                        .padding(bottom = 6.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            quoteColor.copy(alpha = if (mine) 0.16f else 0.12f)
                        )
                        .height(IntrinsicSize.Min)
                    ) {
                        // The accent bar is always Cap.Gold, even when the quote background is
                        // violet.
                        Box(
                            Modifier
                                .width(3.dp)
                                .fillMaxHeight()
                                .background(Cap.Gold)
                        )
                        Column(Modifier.padding(horizontal = 8.dp, vertical = 5.dp)) {
                            // An own replied message is labelled "Вы". Otherwise its authorName is
                            // shown, falling back to peerName when authorName is null.
                            Text(
                                if (replyMsg.fromMe) "Вы"
                                else replyMsg.authorName ?: peerName,
                                color = if (capDark()) Cap.Gold
                                        else Cap.GoldDeep,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1
                            )
                            // The preview is clipped to two lines with an ellipsis, so a long
                            // quote cannot stretch the bubble.
                            Text(
                                msgPreview(replyMsg),
                                color = textColor.copy(alpha = 0.8f),
                                fontSize = 12.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2
                            )
                        }
                    }
                }
                // Binding c lets each branch use the smart-cast content. Types not listed fall to
                // else and draw no body, but the name, quote and footer still appear.
                when (val c = msg.content) {
                    is MessageContent.Text -> {
                        // The poll check comes first, so a text message with a pollId shows the
                        // poll card even when stickers is non-null. Plain text falls through to
                        // MsgLinkText, where links are clickable only when linksOk is true and
                        // selection mode is off.
                        if (msg.pollId != null) PollCard(msg.pollId, vm, textColor, mine)
                        // стикер(ы): один — крупно, несколько — компактнее в строку
                        else if (stickers != null) {
                            Row(
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                // Every sticker in the list gets the same size, chosen from the
                                // list length.
                                stickers.forEach { eid ->
                                    val sz = when (stickers.size) {
                                        // For example, three stickers take 68dp each, so the row
                                        // is 3×68 + 2×4 spacing = 212dp wide. One sticker alone is
                                        // 112dp, and each of two is 84dp.
                                        1 -> 112
                                        2 -> 84
                                        else -> 68
                                    }
                                    SelrezoSticker(eid, sz.dp)
                                }
                            }
                        } else if (c.body.startsWith("🎙")) {
                            // сообщение с 🎙: иконка микрофона и текст без префикса
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // This branch is chosen only when the body starts with the 🎙
                                // prefix; the prefix is not rendered and the icon is drawn in its
                                // place.
                                Icon(Icons.Default.Mic, null,
                                    modifier = Modifier.size(18.dp),
                                    tint = textColor.copy(alpha = 0.75f))
                                Spacer(Modifier.width(6.dp))
                                // The prefix is removed and the rest trimmed. For example, "🎙
                                // note " renders "note", and a body of only "🎙" renders "…"
                                // because the trimmed text is blank.
                                androidx.compose.material3.Text(
                                    selrezoMd(c.body.removePrefix("🎙").trim()
                                        .ifBlank { "…" }),
                                    color = textColor, fontSize = 15.sp, lineHeight = 21.sp
                                )
                            }
                        } else MsgLinkText(
                            c.body, textColor,
                            linksClickable = linksOk && !selecting,
                            selecting = selecting,
                            onAddContact = onAddContact
                        )
                    }
                    is MessageContent.VoiceMessage -> VoiceMsgBubble(c, mine, textColor)
                    is MessageContent.VideoMessage -> VideoMsgBubble(c, textColor)
                    is MessageContent.Image -> MediaImageBubble(c.uri)
                    is MessageContent.Video -> MediaVideoBubble(c.uri)
                    is MessageContent.File -> FileAttachBubble(c, mine, textColor)
                    is MessageContent.Location -> LocationBubble(c, textColor)
                    else -> {}
                }
                // перевод под сообщением — в отдельной плашке
                msg.translation?.let { tr ->
                    Spacer(Modifier.height(6.dp))
                    // Own messages get a translucent white panel over the bubble color; others use
                    // the theme's surfaceVariant.
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = if (mine) Color.White.copy(alpha = 0.12f)
                                else MaterialTheme.colorScheme.surfaceVariant
                    ) {
                        // TranslationBubble receives chatId and msg along with the view model.
                        TranslationBubble(tr, textColor, vm, chatId, msg)
                    }
                }
                // align(Alignment.End) pins the footer to the right edge of the column, whatever
                // width the body takes.
                Row(
                    modifier = Modifier
                        .align(Alignment.End)
                        .padding(top = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // кнопка «Перевести» — только для текстовых сообщений
                    if (msg.content is MessageContent.Text) {
                        // The button appears only for Text content, which matches the cast inside
                        // toggleTranslation.
                        IconButton(
                            onClick = { toggleTranslation(msg, vm, chatId) },
                            modifier = Modifier.size(18.dp)
                        ) {
                            // TranslateActionIcon receives the whole message and draws the
                            // button's icon.
                            TranslateActionIcon(msg, textColor)
                        }
                    }
                    // The bookmark mark depends only on the starred parameter, not on any field of
                    // msg.
                    if (starred) Icon(
                        Icons.Default.Bookmark, null,
                        modifier = Modifier.size(11.dp),
                        tint = textColor.copy(alpha = 0.6f)
                    )
                    // The edited label is dimmer (alpha 0.5) than the time and bookmark (alpha
                    // 0.6).
                    if (msg.edited) Text(
                        "изменено",
                        color = textColor.copy(alpha = 0.5f),
                        fontSize = 10.sp
                    )
                    // fmtTime turns msg.timestamp into the text shown in the footer.
                    Text(
                        text = fmtTime(msg.timestamp),
                        color = textColor.copy(alpha = 0.6f),
                        fontSize = 10.sp
                    )
                    // Delivery ticks are shown only on the user's own messages.
                    if (mine) StatusTicks(msg.status)
                }
                // Expansion reads menuState directly, and dismissal sets it to false. The menu
                // content also receives menuState and editState.
                DropdownMenu(
                    expanded = menuState.value,
                    onDismissRequest = { menuState.close() }
                ) { MessageMenuContent(msg, clipboard, mine, vm, chatId, menuState, editState) }

                // диалог редактирования сообщения
                val editCurrText = editState.value
                // State.value cannot be smart-cast, so it is read once into a local; the lambdas
                // below then capture a stable non-null String.
                if (editCurrText != null) {
                    // Dismissing the dialog sets editState to null, and the next recomposition
                    // removes the dialog.
                    AlertDialog(
                        onDismissRequest = { editState.clearEditText() },
                        confirmButton = {
                            EditConfirmContent(vm, chatId, msg, editCurrText, editState)
                        },
                        dismissButton = { EditDismissContent(editState) },
                        title = { EditDialogTitle() },
                        text = { EditTextField(editCurrText, editState)() }
                    )
                }
            }
        }
    }

    /**
     * Toggles the translation panel for a message, choosing between the view model's translate and
     * close calls.
     */
    fun toggleTranslation(msg: Message, vm: SelrezoViewModel, chatId: String) {
        // A translation is requested when there is none, when one is still loading, or when one
        // exists with a null result. For example, a translation with loading=true is requested
        // again. The panel is closed only when a result is present.
        if (msg.translation == null || msg.translation?.loading == true || msg.translation?.result == null) {
            // The cast throws ClassCastException for non-Text content, so callers must only pass
            // text messages.
            vm.translateMessage(chatId, msg.id, (msg.content as MessageContent.Text).body)
        } else {
            vm.closeTranslation(chatId, msg.id)
        }
    }

    /**
     * Setting null is what hides the edit dialog in invoke.
     */
    private fun MutableState<String?>.clearEditText() { value = null }
    /**
     * Setting false collapses the dropdown menu bound to this state.
     */
    private fun MutableState<Boolean>.close() { value = false }
}
