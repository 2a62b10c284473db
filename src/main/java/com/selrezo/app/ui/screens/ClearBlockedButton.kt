/*
 * Renders a composable text button whose tap passes the shared nullable blocked state to
 * LinkBlockedDismiss.clearBlocked.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.selrezo.app.R

internal class ClearBlockedButton(
    private val blocked: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The state holder itself is handed over, not its current value, so the helper can write
        // to it.
        TextButton(onClick = { LinkBlockedDismiss.clearBlocked(blocked) }) {
            Text(stringResource(R.string.sec_gate_clear_bridge_btn))
        }
    }
}
