/*
 * Draws one wake-word settings row with a status dot, a single-line label and a shrunken switch.
 * The dot reads phase directly, so it is cyan only while the phase is WAITING and dim in every
 * other phase. The switch position comes from st.selrezoWake rather than the tap. Toggling hands
 * the new value, along with withMic and vm, to WakeSwitchAction.onWakeSwitched. The row shows the
 * new position only after that call updates the UI state.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.assistant.SelrezoPhase
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/**
 * Строка-слушатель: тумблер «Откликаться на «Сафия»» + живая точка.
 */
@Composable
internal fun WakeRowContent(
    st: UiState,
    withMic: ((() -> Unit) -> Unit),
    vm: SelrezoViewModel,
    phase: State<SelrezoPhase>
) {
    // The start padding is twice the end padding, which lines the dot up with the other content.
    Row(
        modifier = Modifier.padding(start = 16.dp, top = 2.dp, end = 8.dp, bottom = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(if (phase.value == SelrezoPhase.WAITING) Hud.cyan else Hud.dim)
        )
        // With weight and fill false, the label takes only the width it needs but can shrink and
        // ellipsize, so the switch never gets squeezed.
        Text(
            text = "Откликаться на «Сафия»",
            modifier = Modifier.weight(1f, fill = false),
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The switch is controlled, so if the wake flag never changes, it springs back to its old
        // position.
        Switch(
            // Turning the switch on first asks for the microphone.
            checked = st.selrezoWake,
            onCheckedChange = { on -> WakeSwitchAction.onWakeSwitched(withMic, vm, on) },
            modifier = Modifier.scale(0.8f),
            colors = SwitchDefaults.colors(
                checkedTrackColor = OrbViolet
            )
        )
    }
}
