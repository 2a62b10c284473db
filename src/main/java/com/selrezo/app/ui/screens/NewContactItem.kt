/*
 * Renders the new-contact action row for a lazy list. A tap writes ADD_CONTACT into the mode state
 * it was given, so every composable reading that same MutableState recomposes into the add-contact
 * flow; nothing else is changed.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NewContactItem(private val mode: MutableState<NewChatMode>) {
    @Composable
    fun LazyItemScope.Content() {
        NewChatAction(Icons.Default.PersonAdd, "\u041d\u043e\u0432\u044b\u0439 \u043a\u043e\u043d\u0442\u0430\u043a\u0442") {
            selectAddContactMode(mode)
        }
    }

    companion object {
        private fun selectAddContactMode(mode: MutableState<NewChatMode>) {
            mode.value = NewChatMode.ADD_CONTACT
        }
    }
}
