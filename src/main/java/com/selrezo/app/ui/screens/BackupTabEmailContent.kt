/*
 * Renders the connected-account row on the backup tab: an email icon, the account's email address,
 * and a button that disconnects. The click goes through GoogleDisconnectAction to the view model's
 * disconnectGoogle, so other callers and this button share one path.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

@Composable
internal fun BackupTabEmailContent(
    state: UiState,
    model: SelrezoViewModel,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Email, contentDescription = null, tint = SC.Violet)
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the address all width left over after the icon, the spacer and the
        // button. A long address is cut to one line with an ellipsis instead of pushing the button
        // out of the row.
        Text(state.backup.email, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        TextButton(onClick = { GoogleDisconnectAction.onClick(model) }) {
            Text("Отключить")
        }
    }
}

/**
 * Disconnects the Google account. This runs on the row's button click with no confirmation step
 * (also called by ViewModelAction).
 */
internal object GoogleDisconnectAction {
    @JvmStatic fun onClick(model: SelrezoViewModel): Any = model.disconnectGoogle()
}
