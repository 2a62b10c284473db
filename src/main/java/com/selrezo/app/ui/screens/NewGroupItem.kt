/*
 * Renders the new-group action row. A tap writes GROUP_MEMBERS into the shared mode state, and in
 * that mode ToggleContactAction treats contact taps as selection toggles instead of opening a
 * direct chat.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NewGroupItem(private val mode: MutableState<NewChatMode>) {
    @Composable
    fun LazyItemScope.Content() {
        NewChatAction(Icons.Default.GroupAdd, "\u041d\u043e\u0432\u0430\u044f \u0433\u0440\u0443\u043f\u043f\u0430") {
            selectGroupMode(mode)
        }
    }

    companion object {
        private fun selectGroupMode(mode: MutableState<NewChatMode>) {
            mode.value = NewChatMode.GROUP_MEMBERS
        }
    }
}
