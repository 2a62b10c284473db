/*
 * Builds the settings header, a back arrow and a bold title in a full-width row below the status
 * bar. The arrow does not call the view model directly but goes through SettingsTabsBack, so every
 * exit from settings shares one call to closeSettings.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selrezo.app.viewmodel.SelrezoViewModel

@Composable
internal fun SettingsScreenTabsHeader(model: SelrezoViewModel) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        IconButton(onClick = { SettingsTabsBack.onBack(model) }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
        }
        // The title is a fixed string and, unlike the tab labels in SettingsTabsRow, ignores the
        // language setting.
        Text("Настройки", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
    }
}

/** Leaves settings: the back arrow and the system back (also called by ViewModelAction). */
internal object SettingsTabsBack {
    @JvmStatic fun onBack(model: SelrezoViewModel): Any = model.closeSettings()
}
