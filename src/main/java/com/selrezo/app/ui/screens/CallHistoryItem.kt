/*
 * Draws the call-history entry at a given lazy-list index; tapping the row runs the call-history
 * action, and the call button asks the view model to start a call in that entry's chat.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selrezo.app.data.api.CallHistoryDto
import com.selrezo.app.data.model.CallKind
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class CallHistoryItem(
    val items: List<CallHistoryDto>,
    val viewModel: SelrezoViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val dto = items[i]
        // Only a kind of exactly "video" starts a video call; any other value starts an audio
        // call.
        CallHistoryRow(dto = dto, onClick = callHistoryAction(viewModel, dto), onCall = { viewModel.startCall(dto.chatId, if (dto.kind == "video") CallKind.VIDEO else CallKind.AUDIO) })
    }
}
