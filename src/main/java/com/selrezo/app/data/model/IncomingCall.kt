package com.selrezo.app.data.model

/** Входящее приглашение в разговор. */
data class IncomingCall(
    val roomId: String,
    val chatId: String,
    val fromName: String,
    val kind: CallKind
)
