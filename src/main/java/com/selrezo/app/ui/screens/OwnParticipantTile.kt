/*
 * Renders the user's own grid tile by passing a fixed label and two fixed flags to
 * ParticipantTile.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal val OwnParticipantTile: @Composable LazyGridItemScope.() -> Unit = {
    ParticipantTile("Вы", false, true)
}
