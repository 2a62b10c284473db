/*
 * Lists the four chat kinds: DM, GROUP, CHANNEL and AI.
 */
package com.selrezo.app.data.model

enum class ChatType {
    DM, GROUP, CHANNEL, AI
}
