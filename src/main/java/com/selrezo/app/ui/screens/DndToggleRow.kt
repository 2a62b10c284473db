/*
 * Draws the do-not-disturb row, with a bold title, the quiet-hours range beneath it and a toggle
 * on the right. Every value comes from the NotifySettings snapshot `s` given at construction. A
 * tap goes through dndToggled, which sends the view model a copy of that snapshot with `dnd`
 * flipped. The row itself never changes `s`.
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

class DndToggleRow(
    private val s: NotifySettings,
    private val model: SelrezoViewModel
) {
    @Composable
    operator fun invoke() {
        Row(
            Modifier.fillMaxWidth(),
            Arrangement.SpaceBetween,
            Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all width the toggle leaves free, which keeps the
            // toggle at the row's right edge.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text("Не беспокоить", fontWeight = FontWeight.SemiBold)
                // The from–to range appears only while dnd is on.
                if (s.dnd) Text(
                    "${s.dndFrom} — ${s.dndTo}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }
            SelrezoToggle(s.dnd, { dndToggled(model, s) })
        }
    }

    companion object {
        internal fun dndToggled(
            model: SelrezoViewModel,
            s: NotifySettings
        ) {
            // All other fields are copied unchanged from the snapshot `s`.
            model.updateNotify(s.copy(dnd = !s.dnd))
        }
    }
}
