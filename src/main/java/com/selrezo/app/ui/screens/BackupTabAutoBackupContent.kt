/*
 * Shows a labelled switch bound to the backup's auto-backup flag. A tap goes through
 * AutoBackupSwitchAction to the view model's toggle instead of writing a new value here, and the
 * switch reflects state.backup.autoBackup on the next composition.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.selrezo.app.ui.components.SelrezoToggle
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

@Composable
internal fun BackupTabAutoBackupContent(
    state: UiState,
    model: SelrezoViewModel,
) {
    // Авто-бэкап
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("Авто-копирование")
        // The lambda does not use any value the toggle passes in; the view model flips the flag
        // itself.
        SelrezoToggle(state.backup.autoBackup, {
            AutoBackupSwitchAction.onClick(model)
        },
            )

    }
}

/** The auto-backup switch (also called by ViewModelAction). */
internal object AutoBackupSwitchAction {
    /**
     * Returns whatever toggleAutoBackup returns, typed as Any.
     */
    @JvmStatic fun onClick(model: SelrezoViewModel): Any = model.toggleAutoBackup()
}
