/*
 * Builds two Material 3 color schemes from the palette and some local constants, and hands one of
 * them to MaterialTheme. Composables inside SelrezoTheme then read these colors through
 * MaterialTheme.colorScheme. Both schemes are built once, when the file's top-level values are
 * initialized. Roles not named here keep the defaults of darkColorScheme or lightColorScheme.
 */
package com.selrezo.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// ── Couleurs centralisées ─────────────────────────────────────────────────────
private val darkPrimary        = Color(0xFFE3B85C)
private val darkOnPrimary      = Color(0xFF1A1206)
private val lightPrimaryContainer    = Color(0xFFF3E7CF)

/**
 * The dark scheme takes its backgrounds, surfaces and text colors from the palette; only primary
 * and onPrimary come from the local constants.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = darkPrimary, onPrimary = darkOnPrimary,
    primaryContainer = SelrezoColors.BgSurface,
    secondary = SelrezoColors.Teal, onSecondary = Color.White,
    tertiary = SelrezoColors.Pink,
    background = SelrezoColors.BgDeep, onBackground = SelrezoColors.TextPrimary,
    surface = SelrezoColors.BgMid, onSurface = SelrezoColors.TextPrimary,
    surfaceVariant = SelrezoColors.BgPanel, onSurfaceVariant = SelrezoColors.TextSecondary,
    error = SelrezoColors.Danger,
    outline = SelrezoColors.Border, outlineVariant = SelrezoColors.BorderLight,
)

private val lightBackground     = Color(0xFFFBF6EC)
private val lightOnBackground   = Color(0xFF1E1A12)
private val lightSurface        = Color(0xFFFFFFFF)
private val lightOnSurface      = Color(0xFF1E1A12)
private val lightSurfaceVariant = Color(0xFFEFE4CD)
private val lightOnSurfaceVariant = Color(0xFF6B604B)
private val lightOutline        = Color(0xFFD9C7A4)
private val lightOutlineVariant = Color(0xFFE6D8BC)

/**
 * The light scheme takes primary, secondary and tertiary from the palette, but all of its
 * background, surface and outline roles come from the local constants above.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = SelrezoColors.Brand, onPrimary = Color.White,
    primaryContainer = lightPrimaryContainer,
    secondary = SelrezoColors.BrandDeep, onSecondary = Color.White,
    tertiary = SelrezoColors.Pink,
    background = lightBackground, onBackground = lightOnBackground,
    surface = lightSurface, onSurface = lightOnSurface,
    surfaceVariant = lightSurfaceVariant, onSurfaceVariant = lightOnSurfaceVariant,
    error = SelrezoColors.Danger,
    outline = lightOutline, outlineVariant = lightOutlineVariant,
)

/**
 * darkTheme defaults to true, so callers get the dark scheme unless they pass false.
 */
@Composable
fun SelrezoTheme(darkTheme: Boolean = true, content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content     = content
    )
}
