/*
 * One heard-and-replied exchange; VoiceBus.turn emits it and stores a non-blank reply as
 * lastReply.
 */
package com.selrezo.app.assistant

data class VoiceTurn(val heard: String, val reply: String)
