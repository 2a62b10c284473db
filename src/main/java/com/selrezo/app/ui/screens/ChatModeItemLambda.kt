/*
 * Builds the item-content lambda for a lazy list of AI mode chips, indexing into the given array
 * by the list's item index. Each chip reads the shared UI state when it composes, so a change of
 * the current mode or language recomposes it. Tapping a chip passes its mode to the view model's
 * setAiMode, and the tap handler is remembered per view model and mode. Only the chip equal to the
 * current mode gets the violet background.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.model.AiMode
import com.selrezo.app.ui.components.aiModeIcon
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

// Item content of the lazy list of AI mode chips; the selected mode is highlighted.
internal fun chatModeItemLambda(
    items: Array<AiMode>,
    vm: SelrezoViewModel,
    stDelegate: State<UiState>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
      val mode = items[index]; val st = stDelegate.value
      val selected = st.aiMode == mode
      val bg = if (selected) SC.Violet else MaterialTheme.colorScheme.surfaceVariant
      val onTap: () -> Unit = remember(vm, mode) { { vm.setAiMode(mode) } }
      Box(Modifier.clip(RoundedCornerShape(20.dp)).background(bg).clickable(onClick = onTap).padding(horizontal = 12.dp, vertical = 6.dp)) {
        // One tint serves both icon and label, so they switch together: white on violet when
        // selected, onSurfaceVariant on the surfaceVariant background otherwise.
        val tint = if (selected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
        Row(verticalAlignment = Alignment.CenterVertically) {
          // With a null content description, accessibility services skip the icon, and the label
          // text that follows names the chip.
          Icon(aiModeIcon(mode), null, Modifier.size(15.dp), tint = tint)
          Spacer(Modifier.width(5.dp))
          // The label reads the language from the same state as the selection, so a language
          // change relabels every chip.
          Text(mode.label(stDelegate.value.lang), color = tint, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
      }
}
