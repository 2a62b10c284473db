package com.selrezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Shows a text button that only sets the caller-owned showLangs flag to false.
 */
@Composable
fun PhoneStepLangsButton(showLangs: MutableState<Boolean>) {
    TextButton(onClick = { showLangs.value = false }) { Text("Закрыть") }

}
