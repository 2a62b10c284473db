/*
 * Shows a settings row with two text lines beside a toggle bound to the enterToSend flag of
 * ChatSettings. The row keeps no state of its own: a tap sends the view model a copy with that
 * flag flipped, and the toggle changes only once the row is recomposed with new settings.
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
internal fun EnterToSendRow(settings: ChatSettings, model: SelrezoViewModel) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
        // Weight 1f gives the labels all the width the toggle leaves, so the toggle stays at the
        // right edge.
        Column(Modifier.weight(1f)) {
            Text("Отправка по Enter", fontWeight = FontWeight.SemiBold)
            Text("Иначе — только кнопка", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        SelrezoToggle(settings.enterToSend) {
            // copy carries every other field over, so only enterToSend changes.
            model.updateChatSettings(settings.copy(enterToSend = !settings.enterToSend))
        }
    }
}
