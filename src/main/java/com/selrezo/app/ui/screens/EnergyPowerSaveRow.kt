/*
 * Renders the power-save row, with a battery or lightning emoji that follows the mode, a fixed
 * title and subtitle, and a switch bound to settings.powerSave. A tap goes through
 * PowerSaveToggleAction, which gives the view model a copy of the settings with only powerSave
 * inverted. The other options keep their stored values, and the item rows only mask them while the
 * mode is on, so turning it off shows them again unchanged.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrezo.app.data.model.EnergySettings
import com.selrezo.app.ui.components.SelrezoToggle
import com.selrezo.app.viewmodel.SelrezoViewModel

@Composable
internal fun EnergyPowerSaveRow(settings: EnergySettings, model: SelrezoViewModel) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            Text(if (settings.powerSave) "🔋" else "⚡", fontSize = 22.sp)
            Spacer(Modifier.width(10.dp)); Column { Text("Режим энергосбережения", fontWeight = FontWeight.SemiBold); Text("Снижает анимации и фоновую активность", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp) }
        }
        SelrezoToggle(settings.powerSave) { PowerSaveToggleAction.togglePowerSave(model, settings) }
    }
}

/** The power-save switch (also called by ScreenActionCallback). */
internal object PowerSaveToggleAction {
    /**
     * Whatever updateEnergy returns is passed back as Any, and the flip is computed from the
     * settings value this row was given.
     */
    @JvmStatic fun togglePowerSave(model: SelrezoViewModel, settings: EnergySettings): Any =
        model.updateEnergy(settings.copy(powerSave = !settings.powerSave))
}
