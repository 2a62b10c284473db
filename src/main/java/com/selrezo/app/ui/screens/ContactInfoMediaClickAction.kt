/*
 * Handles a tap on a shared-media item. Images and videos open the thumbnail viewer by setting
 * thumbView to the uri paired with an is-video flag, and any other content switches sharedTab to
 * index 2.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableState
import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageContent

internal class ContactInfoMediaClickAction(
    private val message: Message,
    private val thumbView: MutableState<Pair<String, Boolean>?>,
    private val sharedTab: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        when (val content = message.content) {
            is MessageContent.Image -> thumbView.value = content.uri to false
            is MessageContent.Video -> thumbView.value = content.uri to true
            else -> sharedTab.value = 2
        }
    }
}
