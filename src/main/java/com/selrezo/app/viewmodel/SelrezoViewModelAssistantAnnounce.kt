package com.selrezo.app.viewmodel

import com.selrezo.app.data.api.MessageDto
import kotlinx.coroutines.delay
import org.json.JSONObject

internal suspend fun SelrezoViewModel.announceAssistantItems(o: JSONObject) {
    val items = o.optJSONArray("items") ?: return
    val chatMsgs = HashMap<String, List<MessageDto>>()
    val sb = ArrayList<String>()
    for (i in 0 until items.length()) {
        val it = items.optJSONObject(i) ?: continue
        val cid = it.optString("chatId")
        // Fetches each chat's latest 40 messages once and reuses them for further items from that
        // chat.
        val msgs = chatMsgs.getOrPut(cid) { apiClient.getMessages(cid, 40) }
        val msg = msgs.firstOrNull { m -> m.id == it.optString("msgId") }
        // If the message isn't among those 40, the item's own type and text are used.
        val type = msg?.type ?: it.optString("type")
        val str = when (type) { "image" -> "фото"; "video" -> "видео"; "voice" -> "голосовое сообщение"; "file" -> "файл"; else -> msg?.content ?: it.optString("text") }
        val s = str.take(300)
        val sender = it.optString("sender").ifBlank { "Кто-то" }
        val chatName = it.optString("chat")
        val place = if (chatName.isNotEmpty()) "$sender в «$chatName»" else sender
        sb.add("$place: ${s.ifBlank { "сообщение" }}")
    }
    if (sb.isNotEmpty()) { delay(1800); announce(sb.joinToString(". ") + ".") }
}
