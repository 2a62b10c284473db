package com.selrezo.app.ui.screens

/**
 * on is the stored state. Rows may still show it as off.
 */
data class EnergyItem(val emoji: String, val title: String, val desc: String, val on: Boolean)
