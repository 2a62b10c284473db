/*
 * Draws a plain-label switch row for one sound or child-mode setting. `idx` selects the
 * NotifySettings field, and a tap sends the view model a copy of `s` in which that field is set to
 * the inverse of `on`.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.selrezo.app.data.model.NotifySettings
import com.selrezo.app.ui.components.SelrezoToggle
import com.selrezo.app.viewmodel.SelrezoViewModel

class NotifyToggleRowSecond(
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
            Text(label)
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
            // 0 maps to childMode and 1 to sound. Every other idx, negative ones included, sets
            // vibration. For example, idx 1 with on false sends s.copy(sound = true).
            when (idx) {
                0 -> model.updateNotify(s.copy(childMode = !on))
                1 -> model.updateNotify(s.copy(sound = !on))
                else -> model.updateNotify(s.copy(vibration = !on))
            }
        }
    }
}
