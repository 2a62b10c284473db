/*
 * Builds one spoken summary from an assistant action's items, filling in each message's type or
 * text from the chat's recent history, then announces it after a pause.
 */
package com.selrezo.app.viewmodel

import com.selrezo.app.data.api.MessageDto
import kotlinx.coroutines.delay
import org.json.JSONObject

internal suspend fun SelrezoViewModel.announceAssistantItems(action: JSONObject) {
    val items = action.optJSONArray("items") ?: return
    val chatMsgs = HashMap<String, List<MessageDto>>()
    val lines = ArrayList<String>()
    for (i in 0 until items.length()) {
        val item = items.optJSONObject(i) ?: continue
        val cid = item.optString("chatId")
        // Fetches each chat's last 40 messages once, cached per chatId across items.
        val msgs = chatMsgs.getOrPut(cid) { apiClient.getMessages(cid, 40) }
        val msg = msgs.firstOrNull { m -> m.id == item.optString("msgId") }
        val type = msg?.type ?: item.optString("type")
        // Media types become a word; otherwise the fetched content, falling back to the item's own
        // text.
        val text = when (type) { "image" -> "фото"; "video" -> "видео"; "voice" -> "голосовое сообщение"; "file" -> "файл"; else -> msg?.content ?: item.optString("text") }
        val clipped = text.take(300)
        val sender = item.optString("sender").ifBlank { "Кто-то" }
        val chatName = item.optString("chat")
        val place = if (chatName.isNotEmpty()) "$sender в «$chatName»" else sender
        lines.add("$place: ${clipped.ifBlank { "сообщение" }}")
    }
    if (lines.isNotEmpty()) { delay(1800); announce(lines.joinToString(". ") + ".") }
}
