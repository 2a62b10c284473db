/*
 * Models a chat message's payload as a closed set of kinds, so a when over MessageContent can
 * cover every case without an else branch.
 */
package com.selrezo.app.data.model

sealed class MessageContent {
    data class Text(val body: String) : MessageContent()
    data class Image(val uri: String) : MessageContent()
    data class Video(val uri: String) : MessageContent()
    data class Location(val lat: Double, val lon: Double) : MessageContent()
    data class VoiceMessage(val uri: String, val durationSec: Int) : MessageContent()
    data class VideoMessage(val uri: String, val durationSec: Int) : MessageContent()
    data class File(val name: String, val uri: String, val sizeBytes: Long) : MessageContent()
    /**
     * Typing carries no data, so one shared object serves every use.
     */
    object Typing : MessageContent()
}
