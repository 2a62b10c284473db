/*
 * Draws a small fixed label in row content, tinted with the given colour at 60% opacity.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

class HideLabelContent(
    private val tc: Color,
) {
  @Composable
  operator fun invoke(scope: RowScope) {
    Text(
      text = "Скрыть",
      color = tc.copy(alpha = 0.6f),
      fontSize = 11.sp,
    )
  }
}
