package com.selrezo.app.ui.screens

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Resolved wallpaper: base color, optional brush, and whether the background is light. brush,
 * when present, is drawn in place of color; light picks the doodle color.
 */
internal class WpSpec(val color: Color, val brush: Brush?, val light: Boolean)
