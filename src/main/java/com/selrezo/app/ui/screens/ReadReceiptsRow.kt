/*
 * Shows a settings row with two text lines beside a toggle bound to the readReceipts flag of
 * ChatSettings. Like the enter-to-send row, it keeps no state: a tap sends the view model a copy
 * with the flag inverted, and the toggle follows only when new settings arrive.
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

@Composable
internal fun ReadReceiptsRow(settings: ChatSettings, model: SelrezoViewModel) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
        // Weight 1f lets the label column fill the remaining width, keeping the toggle at the
        // right edge.
        Column(Modifier.weight(1f)) {
            Text("Отметки о прочтении", fontWeight = FontWeight.SemiBold)
            Text("Собеседник видит ✓✓", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        SelrezoToggle(settings.readReceipts) {
            // Inverts the value from the settings passed to this composition, and copy leaves the
            // other fields as they were.
            model.updateChatSettings(settings.copy(readReceipts = !settings.readReceipts))
        }
    }
}
