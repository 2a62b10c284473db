/*
 * Renders the "Разговор" section of a chat's info list: a section label followed by an InfoCard
 * whose rows come from NotificationRowsContent. The chat, view model, UI state and dialog flag
 * pass through unchanged. Because Content extends LazyItemScope, it can only be called from inside
 * a lazy list item.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrezo.app.data.model.Chat
import com.selrezo.app.ui.capsule.CapSectionLabel
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

internal class ConversationSection(
    private val chat: Chat,
    private val vm: SelrezoViewModel,
    private val st: UiState,
    private val ttlDialog: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        CapSectionLabel("Разговор", Modifier.padding(start = 26.dp, top = 20.dp, bottom = 0.dp))
        // The caller's ttlDialog state is handed down so the timer row's click can reach it.
        InfoCard { NotificationRowsContent(chat, vm, st, ttlDialog).Content() }
    }
}
