package com.selrezo.app.data.api

/**
 * Call logging uses this tag, while camera switch errors are logged under "SelrezoRtc".
 */
private const val TAG = "SelrezoCall"

/** Chat socket event names. */
internal val CHAT_EVENTS = listOf(
    "message:new", "message:read", "message:delivered", "message:edited", "message:deleted",
    "typing:start", "typing:stop", "user:online", "user:offline",
    "chat:new", "chat:updated", "poll:vote", "reminder:due",
    "block:changed", "chat:removed", "session:terminated",
    "e2e:devices", "e2e:history-request"
)
