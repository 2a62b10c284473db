/*
 * Loops forever, emitting the chat id and kind over the chat socket; the caller must cancel it,
 * and the delay is where cancellation takes effect.
 */
package com.selrezo.app.viewmodel

import kotlinx.coroutines.delay
import org.json.JSONObject

// Typing heartbeat: re-emits "typing:start" every 4 s until cancelled.
internal suspend fun keepTyping(
    model: SelrezoViewModel,
    chatId: String,
    kind: String,
) {
    while (true) {
        model.webRtc.emitChat(
            "typing:start",
            JSONObject().put("chatId", chatId).put("kind", kind),
        )
        delay(4_000)
    }
}
