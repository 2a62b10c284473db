/*
 * Shows a contact's shared media as a clickable header with a combined count, followed by a
 * horizontal strip of thumbnails, a link hint, or an empty-state message. The caller owns both
 * MutableState holders, and this file only writes them. Tapping the header sets sharedTab to 0,
 * and tapping the link hint sets it to 1. Tapping an image thumbnail stores that image's uri,
 * paired with false, in thumbView. The companion holds the state writers and the row item builder
 * so the LazyRow content lambda can call them.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.RoundedCornerShape

import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageContent

import kotlin.Pair

internal class ContactInfoMediaContent(
    private val media: List<Message>,
    private val linkCount: Int,
    private val sharedTab: MutableState<Int>,
    private val thumbView: MutableState<Pair<String, Boolean>?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(Modifier.padding(vertical = 12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = { selectFirstTab(sharedTab) })
                    .padding(horizontal = 18.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Медиа, ссылки и документы", fontSize = 15.sp, modifier = Modifier.weight(1f))
                // The count adds messages and links, so 20 media messages and 3 links give a
                // header of 23, even though the strip shows at most 12 thumbnails.
                Text((media.size + linkCount).toString(), fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Icon(Icons.Default.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Only one branch is shown, and media takes priority: the link hint appears only when
            // there is no media and linkCount is positive. A zero or negative count falls through
            // to the placeholder.
            if (media.isNotEmpty()) {
                LazyRow(
                    Modifier.padding(top = 10.dp),
                    contentPadding = PaddingValues(horizontal = 18.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    content = { addMediaItems(media, thumbView, sharedTab, this) },
                )
            } else if (linkCount > 0) {
                Text(
                    "Ссылок: $linkCount — нажмите, чтобы открыть",
                    modifier = Modifier
                        .clickable(onClick = { selectSecondTab(sharedTab) })
                        .padding(start = 18.dp, top = 6.dp, end = 18.dp, bottom = 0.dp),
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                Text(
                    "Здесь появятся фото, видео и файлы из этого чата",
                    modifier = Modifier.padding(start = 18.dp, top = 6.dp, end = 18.dp, bottom = 0.dp),
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
    internal companion object {
        internal fun selectFirstTab(sharedTab: MutableState<Int>) {
            sharedTab.value = 0
        }

        private fun selectSecondTab(sharedTab: MutableState<Int>) {
            sharedTab.value = 1
        }

        /**
         * Emits one rounded, clickable thumbnail per message into the LazyRow scope passed in
         * explicitly, since this function sits outside the row's receiver lambda.
         */
        internal fun addMediaItems(
            media: List<Message>,
            thumbView: MutableState<Pair<String, Boolean>?>,
            sharedTab: MutableState<Int>,
            scope: LazyListScope,
        ) {
            // Only the 12 most recent media messages are shown as thumbnails
            val recentMedia: List<Message> = media.takeLast(12).toList()

            // Keys come from message ids, so the ids among the items shown must be distinct,
            // because Compose lazy lists reject duplicate keys.
            scope.items(recentMedia, key = { messageKey(it) }) { message ->
                Box(
                    Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .clickable { (message.content as? MessageContent.Image)?.let { thumbView.value = it.uri to false } },
                ) {
                    MediaThumb(message.content)
                }
            }
        }

        /**
         * Keying by id lets thumbnails keep their identity when earlier messages drop out of the
         * last-12 window.
         */
        internal fun messageKey(message: Message): Any {
            return message.id
        }
    }
}
