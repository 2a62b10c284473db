/*
 * Renders one energy option as a row with an emoji, a title, a description and a switch, and turns
 * a tap on that switch into an updated EnergySettings sent to the view model. Both the switch and
 * the toggle action read powerSave: while it is set, the switch shows as off and a tap changes
 * nothing. The index i picks which settings field a tap flips.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
internal fun EnergyItemRow(settings: EnergySettings, model: SelrezoViewModel, i: Int, item: EnergyItem) {
    Row(Modifier.fillMaxWidth().padding(2.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) { Text(item.emoji, fontSize = 20.sp); Spacer(Modifier.width(10.dp)); Column { Text(item.title, fontWeight = FontWeight.SemiBold); Text(item.desc, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp) } }
        // The shown state is item.on masked by powerSave, so an item with on = true is drawn as
        // off while power save is set.
        SelrezoToggle(item.on && !settings.powerSave) { EnergyItemToggleAction.toggleEnergyItem(settings, model, i, item) }
    }
}

/** An energy option's switch (also called by ScreenActionThunk). */
internal object EnergyItemToggleAction {
    @JvmStatic fun toggleEnergyItem(settings: EnergySettings, model: SelrezoViewModel, i: Int, item: EnergyItem): Any {
            // Individual options are locked while power save is on
            if (!settings.powerSave) {
                // The new value is derived from item.on, not from the settings field, so the item
                // passed in must match the field that its index selects.
                val next = !item.on
                // Index 0 flips carrierDetect, 1 flips autoConnect and 2 flips secureVault; any
                // other index, such as 3 or a negative one, flips alwaysOpenVault, and copy keeps
                // every other field.
                when (i) { 0 -> model.updateEnergy(settings.copy(carrierDetect = next)); 1 -> model.updateEnergy(settings.copy(autoConnect = next)); 2 -> model.updateEnergy(settings.copy(secureVault = next)); else -> model.updateEnergy(settings.copy(alwaysOpenVault = next)) }
            }
        return Unit
    }
}
