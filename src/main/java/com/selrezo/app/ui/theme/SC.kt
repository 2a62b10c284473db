/*
 * Short aliases that read their values from SelrezoColors, so a color changed there changes here
 * too; some names differ from their source, as Violet maps to Brand and Red to Danger.
 */
package com.selrezo.app.ui.theme

/** Alias courts, délégués à [SelrezoColors]. */
object SC {
    val Violet       = SelrezoColors.Brand
    val VioletLight  = SelrezoColors.BrandLight
    val VioletDeep   = SelrezoColors.BrandDeep
    val Pink         = SelrezoColors.Pink
    val Teal         = SelrezoColors.Teal
    val Green        = SelrezoColors.Online
    val Amber        = SelrezoColors.Away
    val Red          = SelrezoColors.Danger
    // Dégradés
    val GradientPrimary = SelrezoColors.GradientBrand
    val GradientCTA     = SelrezoColors.GradientCTA
    val GradientStory   = SelrezoColors.GradientStory
    val GradientAI      = SelrezoColors.GradientAI
    val GradientPremium = SelrezoColors.GradientPremium
}
