package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

// Переключатель «За рулём: читать входящие»: включение идёт через withMic,
// выключение применяется сразу.
internal val SelrezoOrbDrivingSwitch: @Composable (state: UiState, withMic: (() -> Unit) -> Unit, vm: SelrezoViewModel) -> Unit = { state, withMic, vm ->
    Row(
        modifier = Modifier.padding(start = 16.dp, top = 2.dp, end = 8.dp, bottom = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no description because the label next to it already says what the row does.
        Icon(
            imageVector = Icons.Rounded.DirectionsCar,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = OrbViolet
        )
        // weight(1f) gives the label the leftover width, which keeps the switch at the row's end.
        // Longer text is cut to one line with an ellipsis.
        Text(
            text = "За рулём: читать входящие",
            fontSize = 14.sp,
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The switch shows state.selrezoDriving, not its own toggle, so it only moves once the view
        // model changes. Turning on waits for withMic to run the callback, and stays off if
        // withMic never does. Turning off skips withMic.
        Switch(
            checked = state.selrezoDriving,
            onCheckedChange = { on -> DrivingSwitchAction.onVoiceSwitched(withMic, vm, on) },
            colors = SwitchDefaults.colors(checkedTrackColor = OrbViolet),
            modifier = Modifier.scale(0.8f)
        )
    }
}
