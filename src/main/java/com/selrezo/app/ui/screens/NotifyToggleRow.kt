/*
 * Draws one settings row with a title and sample phrases on the left and a toggle on the right for
 * whether incoming events are announced.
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

import com.selrezo.app.data.model.NotifySettings
import com.selrezo.app.ui.components.SelrezoToggle
import com.selrezo.app.viewmodel.SelrezoViewModel

class NotifyToggleRow(
    private val settings: NotifySettings,
    private val vm: SelrezoViewModel,
) {
    @Composable
    operator fun invoke() {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text the leftover width, so long descriptions wrap instead of
            // pushing the toggle off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text("Сафия озвучивает входящие", fontWeight = FontWeight.SemiBold)
                Text(
                    "«Вам звонит …», «… пишет: …». Ответить на звонок можно голосом: «Сафия, ответь»",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp,
                )
            }
            // The toggle shows settings.announce, and a tap passes the view model and current
            // settings to NotifyAnnounceToggle, which makes the change.
            SelrezoToggle(settings.announce, { NotifyAnnounceToggle.onAnnounceToggled(vm, settings) })
        }
    }
}
