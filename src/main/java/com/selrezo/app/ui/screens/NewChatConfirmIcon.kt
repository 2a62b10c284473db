package com.selrezo.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.selrezo.app.data.model.Chat

// Icon of the confirm button: a check mark when adding to an existing chat, otherwise an arrow.
class NewChatConfirmIcon(
    private val addToChat: Chat?
) {

    @Composable
    operator fun invoke() {
        // Only whether addToChat is null picks the icon. The content description stays the same
        // for both.
        Icon(
            imageVector = if (addToChat != null) Icons.Default.Check else Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = "Далее",
        )
    }
}
