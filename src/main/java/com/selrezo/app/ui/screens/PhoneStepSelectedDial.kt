/*
 * Shows state.selectedDial as semibold 13sp text inside a row, and the function returns whatever
 * Text returns.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.selrezo.app.viewmodel.UiState

@Composable
internal fun RowScope.PhoneStepSelectedDial(state: UiState) = Text(state.selectedDial, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
