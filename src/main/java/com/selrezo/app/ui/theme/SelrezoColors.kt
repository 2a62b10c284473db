/*
 * Holds the app's fixed palette as Compose colors written as ARGB hex, grouped into brand, status,
 * background, text and border colors, plus gradients kept as ordered lists of colors.
 */
package com.selrezo.app.ui.theme

import androidx.compose.ui.graphics.Color

// Système de couleurs
object SelrezoColors {
    // Couleur principale
    val Brand        = Color(0xFFB8862B)
    val BrandLight   = Color(0xFFE3B85C)
    /**
     * BrandDeep and TealDeep hold the same value, as do Offline and TextMuted, but they are
     * separate constants, so changing one leaves the other as it is.
     */
    val BrandDeep    = Color(0xFF1F6F5C)
    // Rose
    val Pink         = Color(0xFFC2414B)
    // Teal
    val Teal         = Color(0xFF2FA88A)
    val TealDeep     = Color(0xFF1F6F5C)
    // Statuts
    val Online       = Color(0xFF4CD880)
    val Away         = Color(0xFFFFB547)
    val Busy         = Color(0xFFFF6B6B)
    val Offline      = Color(0xFF8A8068)

    // Fonds
    val BgDeep       = Color(0xFF08080B)
    val BgMid        = Color(0xFF141416)
    val BgSurface    = Color(0xFF1C1C21)
    val BgPanel      = Color(0xFF1A1A1F)

    // Textes
    val TextPrimary   = Color(0xFFF5EBD7)
    val TextSecondary = Color(0xFFC9BEA6)
    val TextMuted     = Color(0xFF8A8068)
    /**
     * Borders are white with a low alpha byte, so they take on the tone of whatever background
     * lies beneath them.
     */
    val Border        = Color(0x26FFFFFF)
    val BorderLight   = Color(0x38FFFFFF)

    // Dégradés
    val GradientBrand   = listOf(Color(0xFFD9A441), Color(0xFFA9741F))
    val GradientPink    = listOf(Color(0xFFC2414B), Color(0xFFB8862B))
    val GradientAI      = listOf(Color(0xFF2FA88A), Color(0xFF1F6F5C))
    val GradientStory   = listOf(Color(0xFFC2414B), Color(0xFFD9A441), Color(0xFF2FA88A))
    val GradientCTA     = listOf(Color(0xFFC9973A), Color(0xFF1F6F5C))
    val GradientPremium = listOf(Color(0xFFF3D27A), Color(0xFFC9973A))

    val Danger   = Color(0xFFE5484D)
    /**
     * Success and Warning repeat the Online and Away values as separate constants.
     */
    val Success  = Color(0xFF4CD880)
    val Warning  = Color(0xFFFFB547)
}
