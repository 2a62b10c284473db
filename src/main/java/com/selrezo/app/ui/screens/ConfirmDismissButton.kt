/*
 * Dismiss button for a confirmation. Setting confirm to null cancels the pending action without
 * running it.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ConfirmDismissButton(confirm: MutableState<String?>) {
    TextButton(onClick = remember { { confirm.value = null } }, content = { DismissConfirmLabel() })
}
