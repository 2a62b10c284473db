/*
 * Sends one chat attachment in the background and then settles the message shown in the chat. A
 * typing keep-alive job runs alongside the upload. A value starting with "/" is uploaded as a
 * local voice file; anything else is read through the content resolver, with large or unknown-size
 * video compressed first and everything else copied to a temporary file. After the upload,
 * typing:stop is emitted, and the server's JSON reply replaces the optimistic message through
 * model.mapChats. If there is no usable reply, the message is removed and a toast explains why.
 */
package com.selrezo.app.viewmodel

import android.app.Application
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import android.widget.Toast
import com.selrezo.app.data.media.VideoCompressor
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageContent
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Загружает вложение и подменяет optimistic-сообщение реальным.
 * Сжатое видео или временная копия файла после загрузки удаляется.
 * Пока идёт загрузка, параллельно работает keep-задача; по окончании шлём typing:stop.
 */
internal class SendAttachmentWork(
    private val model: SelrezoViewModel,
    private val local: String,
    private val content: MessageContent,
    private val chatId: String,
    private val kind: String,
    private val typingKind: String,
    private val msg: Message,
) {
    /**
     * Any Throwable from the upload branch is logged and treated as a failed upload, so cleanup
     * and the chat update still run.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // The job is launched in the caller's scope and is cancelled only after the upload has
        // finished or failed.
        val keepAliveJob = scope.launch { model.keepAlive(chatId, typingKind) }
        var uploaded: String? = null
        // This generic text changes only when a file exceeds the size limit.
        var failReason = "Не удалось отправить"
        try {
            if (local.startsWith("/")) {
                // A missing file gives null bytes, so uploaded stays null and the failure path
                // runs.
                val bytes = withContext(Dispatchers.IO) { File(local).takeIf { it.exists() }?.readBytes() }
                // Non-voice content is sent with duration "0".
                val duration = (content as? MessageContent.VoiceMessage)?.durationSec ?: 0
                if (bytes != null && bytes.isNotEmpty()) {
                    uploaded = model.apiClient.uploadMedia(
                        chatId, bytes, "voice.m4a", "audio/mp4", kind,
                        mapOf("duration" to duration.toString()),
                    )
                }
            } else {
                val app = model.getApplication<Application>()
                val uri = Uri.parse(local)
                val cr = app.contentResolver
                val mime = cr.getType(uri) ?: "application/octet-stream"
                // A name from File content wins; otherwise DISPLAY_NAME is queried, which gives
                // null when the column is absent or the cursor is empty.
                val originalName = (content as? MessageContent.File)?.name
                    ?: cr.query(uri, null, null, null, null)?.use { c ->
                        val idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (idx >= 0 && c.moveToFirst()) c.getString(idx) else null
                    }
                val filename = originalName
                    ?: when (kind) { "image" -> "photo.jpg"; "video" -> "video.mp4"; else -> "file" }

                // Лимит загрузки — 100 МБ. Видео больше 16 МБ или неизвестного размера
                // сначала сжимаем.
                val limit = 100L * 1024 * 1024
                // A negative size counts as unknown, and the video check below treats it as
                // needing compression.
                val size = withContext(Dispatchers.IO) { attachmentSize(cr, uri) }
                // For example, a 20 MB video (20971520 > 16777216 bytes) or a size of -1 is
                // compressed, while a 10 MB video is not.
                val compressedVideo = if (kind == "video" && (size < 0L || size > 16L * 1024 * 1024)) {
                    Toast.makeText(app, "Сжимаем видео…", Toast.LENGTH_SHORT).show()
                    VideoCompressor.compress(app, uri)
                } else {
                    null
                }
                // Без сжатого видео копируем содержимое во временный файл.
                val tmp = compressedVideo ?: withContext(Dispatchers.IO) {
                    copyToTempFile(app, cr, uri)
                }
                try {
                    // A null or empty temp file leaves uploaded null and keeps the default
                    // failReason.
                    if (tmp != null && tmp.length() != 0L) {
                        // The limit is 104857600 bytes, and a file of exactly that size is still
                        // uploaded.
                        if (tmp.length() <= limit) {
                            uploaded = if (compressedVideo != null) {
                                model.apiClient.uploadMediaFile(
                                    chatId, tmp, filename.substringBeforeLast('.') + ".mp4",
                                    "video/mp4", kind,
                                )
                            } else {
                                // An uncompressed copy keeps the resolver's MIME type and the
                                // original name.
                                model.apiClient.uploadMediaFile(chatId, tmp, filename, mime, kind)
                            }
                        } else if (kind == "video") {
                            // Файл не влез в лимит — это не сетевой сбой, а слишком большой файл.
                            failReason = "Видео слишком длинное: даже после сжатия больше 100 МБ"
                        } else {
                            failReason = "Файл больше 100 МБ"
                        }
                    }
                } finally {
                    // Deletes the compressed or copied file even when the upload throws or is cancelled.
                    withContext(NonCancellable + Dispatchers.IO) { tmp?.let { deleteQuietly(it) } }
                }
            }
        } catch (t: Throwable) {
            Log.e("SelrezoMedia", "upload", t)
            // Clears any value so that a failure after assignment is never treated as a success.
            uploaded = null
        }

        // Stops the keep-alive and signals typing:stop for this chat whether the upload succeeded
        // or not.
        keepAliveJob.cancel()
        model.webRtc.emitChat("typing:stop", JSONObject().put("chatId", chatId))

        // A reply that is not valid JSON or cannot be mapped becomes null, which sends control
        // down the failure path.
        val real = uploaded?.let { runCatching { model.jsonToMessage(JSONObject(it), model.getMyId()) }.getOrNull() }
        if (real != null) {
            model.mapChats { SentAttachmentMapper.replaceMessage(chatId, msg, real, it) }
        } else {
            // Провал — убираем optimistic-сообщение и сообщаем пользователю.
            model.mapChats { removeMessageFromChat(chatId, msg, it) }
            Toast.makeText(model.getApplication(), failReason, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        /**
         * Pure transform: if real's id is already in the list, the optimistic msg is dropped
         * instead of swapped. For example, with [msg, real], the result is [real], not two copies.
         */
        fun replaceMessageInChat(
            chatId: String,
            msg: Message,
            real: Message,
            chat: Chat,
        ): Chat {
            // Chats other than chatId pass through untouched, so this can be mapped over every
            // chat.
            if (chat.id != chatId) return chat
            val messages = chat.messages
            val isDupe = messages.any { it.id == real.id }
            val newMessages = if (isDupe) {
                messages.filter { it.id != msg.id }
            } else {
                messages.map { if (it.id == msg.id) real else it }
            }
            return chat.copy(messages = newMessages)
        }

        /**
         * Removes every message whose id matches msg.id, but only in the target chat.
         */
        private fun removeMessageFromChat(chatId: String, msg: Message, chat: Chat): Chat {
            if (chat.id != chatId) return chat
            return chat.copy(
                messages = chat.messages.filter { it.id != msg.id },
            )
        }
    }
}

/** Chat mappers of sending an attachment: the sent copy replaces the one shown at once. */
object SentAttachmentMapper {
    /**
     * Delegates to the companion so callers outside the class share the same dedupe rule.
     */
    @JvmStatic fun replaceMessage(chatId: String, shown: Message, real: Message, chat: Chat): Chat = SendAttachmentWork.replaceMessageInChat(chatId, shown, real, chat)

    /** A message updated in place (same id). */
    @JvmStatic fun updateMessageInChat(chatId: String, m: Message, chat: Chat): Chat =
        if (chat.id != chatId) chat else chat.copy(messages = chat.messages.map { if (it.id == m.id) m else it })
}
