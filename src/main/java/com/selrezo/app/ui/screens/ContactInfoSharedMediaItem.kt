/*
 * Renders the shared-media section of a contact's info list as a section label over a card. The
 * card hosts ContactInfoMediaContent and passes the caller's state holders straight through.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrezo.app.data.model.Message
import com.selrezo.app.ui.capsule.CapSectionLabel

internal class ContactInfoSharedMediaItem(
    private val media: List<Message>,
    private val linkCount: Int,
    private val sharedTab: MutableState<Int>,
    private val thumbView: MutableState<Pair<String, Boolean>?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        CapSectionLabel(
            "Общее в чате",
            modifier = Modifier.padding(start = 26.dp, top = 20.dp, end = 0.dp, bottom = 0.dp),
        )
        // A new content object is built on each recomposition, which costs nothing because it
        // keeps no state of its own.
        InfoCard { ContactInfoMediaContent(media, linkCount, sharedTab, thumbView).invoke() }
    }
}
