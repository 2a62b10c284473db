package com.selrezo.app.data.model

import java.util.UUID

/** Сообщение в ленте чата. */
data class Message(
    val id: String = UUID.randomUUID().toString(),
    val chatId: String,
    /** true = исходящее (от текущего пользователя). */
    val fromMe: Boolean,
    /** Имя автора. */
    val authorName: String? = null,
    val content: MessageContent,
    val timestamp: Long = System.currentTimeMillis(),
    val status: MessageStatus = MessageStatus.SENDING,
    /** Перевод текстового сообщения. */
    val translation: Translation? = null,
    /** id режима AI. */
    val aiMode: String? = null,
    /** Отредактировано. */
    val edited: Boolean = false,
    /** id сообщения, на которое это reply (null если не reply). */
    val replyToId: String? = null,
    /** Реакции: emoji → список user_id, поставивших её. */
    val reactions: Map<String, List<String>> = emptyMap(),
    /** Пересланное сообщение. */
    val forwarded: Boolean = false,
    /** id отправителя (user_id). */
    val senderId: String? = null,
    /** id опроса. */
    val pollId: String? = null
)
