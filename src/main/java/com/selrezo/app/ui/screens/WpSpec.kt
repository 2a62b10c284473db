package com.selrezo.app.ui.screens

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Resolved wallpaper: base color, optional brush, and whether the background is light.
 */
private class WpSpec(val color: Color, val brush: Brush?, val light: Boolean)
