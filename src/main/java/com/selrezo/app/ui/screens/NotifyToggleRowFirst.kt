/*
 * Draws one labelled switch row for a notification setting, with a medium-weight label and a
 * toggle. The same class serves several rows, and `idx` chooses which NotifySettings field a tap
 * flips. The new value is taken from `on`, not read from `s`. The resulting copy of `s` goes to
 * the view model.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.selrezo.app.data.model.NotifySettings
import com.selrezo.app.ui.components.SelrezoToggle
import com.selrezo.app.viewmodel.SelrezoViewModel

class NotifyToggleRowFirst(
    private val label: String,
    private val on: Boolean,
    private val model: SelrezoViewModel,
    private val idx: Int,
    private val s: NotifySettings
) {
    @Composable
    operator fun invoke() {
        Row(
            Modifier.fillMaxWidth(),
            Arrangement.SpaceBetween,
            Alignment.CenterVertically
        ) {
            Text(label, fontWeight = FontWeight.Medium)
            SelrezoToggle(on, { notifyToggled(model, idx, s, on) })
        }
    }

    companion object {
        internal fun notifyToggled(
            model: SelrezoViewModel,
            idx: Int,
            s: NotifySettings,
            on: Boolean
        ) {
            // 0 maps to reminders, 1 to chat and 2 to streak. Any other idx, including negative
            // values or 3 and above, falls through to calm. For example, idx 2 with on true sends
            // s.copy(streak = false).
            when (idx) {
                0 -> model.updateNotify(s.copy(reminders = !on))
                1 -> model.updateNotify(s.copy(chat = !on))
                2 -> model.updateNotify(s.copy(streak = !on))
                else -> model.updateNotify(s.copy(calm = !on))
            }
        }
    }
}
