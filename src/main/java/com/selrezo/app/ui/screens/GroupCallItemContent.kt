/*
 * Renders one group-call grid cell by index as a ParticipantTile with the participant's name and
 * speaking flag.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.selrezo.app.data.model.GroupParticipant

class GroupCallItemContent(
    private val items: List<Any?>,
) {
  @Composable
  operator fun invoke(scope: LazyGridItemScope, i: Int) {
    // Throws ClassCastException if the item at i is not a GroupParticipant. The scope is not used.
    val p = items[i] as GroupParticipant
    ParticipantTile(p.name, p.speaking)
  }
}
