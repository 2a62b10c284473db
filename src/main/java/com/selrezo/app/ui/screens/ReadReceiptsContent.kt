/*
 * Renders one settings row for read receipts: a label and hint on the left, with a toggle on the
 * right that sends the chat settings back through the view model with the readReceipts flag
 * flipped.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.model.ChatSettings
import com.selrezo.app.ui.components.SelrezoToggle
import com.selrezo.app.viewmodel.SelrezoViewModel

private class ReadReceiptsContent(
    private val chatSettings: ChatSettings,
    private val viewModel: SelrezoViewModel,
) {
    @Composable
    fun Content() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all the width the toggle does not use, so a long
            // hint wraps instead of pushing the toggle aside.
            Column(Modifier.weight(1f)) {
                Text("Отчёты о прочтении", fontWeight = FontWeight.SemiBold)
                Text(
                    "Если выключить, собеседники не увидят синие ✓✓ от вас",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                )
            }
            SelrezoToggle(chatSettings.readReceipts) {
                // The new value is computed from the chatSettings this instance holds, not read
                // again. With readReceipts true, each tap sends false until a new instance is
                // built with the updated settings.
                viewModel.updateChatSettings(chatSettings.copy(readReceipts = !chatSettings.readReceipts))
            }
        }
    }
}
