/*
 * Immutable value for a call in one chat, holding its kind, phase, media toggles, direction,
 * nullable start time and peer-online flag.
 */
package com.selrezo.app.data.model

data class CallState(
    val chatId: String,
    val kind: CallKind,
    val phase: CallPhase,
    val startedAt: Long? = null,
    val micOn: Boolean = true,
    val camOn: Boolean = true,
    val speakerOn: Boolean = false,
    val outgoing: Boolean = false,
    val peerOnline: Boolean? = null,
)
