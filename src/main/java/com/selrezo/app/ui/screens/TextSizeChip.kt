/*
 * Draws a row of equally weighted chips, one for each TextSize value, so the user can pick the
 * chat text size. The chip equal to settings.textSize gets a violet background and a white label,
 * and the others stay transparent with the theme's variant color. A tap goes through
 * TextSizeSelectAction, which copies the current settings snapshot with only textSize replaced and
 * passes it to model.updateChatSettings.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.model.ChatSettings
import com.selrezo.app.data.model.TextSize
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class TextSizeChip(private val settings: ChatSettings, private val model: SelrezoViewModel) : @Composable () -> Unit {
@Composable override fun invoke() {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Because the loop runs over values(), any TextSize constant gets a chip. A constant the
        // when below does not list shows its enum name as the label.
        for (size in TextSize.values()) {
            var chipModifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(8.dp))
                .background(
                    if (settings.textSize == size) SC.Violet else Color.Transparent
                )
            // The lambda is keyed on settings as well as on model and size. A new snapshot
            // therefore rebuilds it, and a tap copies the latest settings, not an older one whose
            // other fields would overwrite later changes.
            val onClick: () -> Unit = remember(model, settings, size) {
                {
                    TextSizeSelectAction.onTextSizeSelected(model, settings, size)
                }
            }
            // Because clickable comes before the vertical padding, the 9dp padded area is also
            // part of the touch target.
            chipModifier = chipModifier
                .clickable(onClick = onClick, enabled = true)
                .padding(vertical = 9.dp)
            Box(
                modifier = chipModifier,
                contentAlignment = Alignment.Center
            ) {
                val label = when (size) {
                    TextSize.SMALL -> "Мал."
                    TextSize.MEDIUM -> "Сред."
                    TextSize.LARGE -> "Кр."
                    else -> size.name
                }
                Text(
                    text = label,
                    color = if (settings.textSize == size) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
}

/**
 * A text-size chip (also called by ClickActionCallback). Only textSize changes; every other field
 * keeps its value from the passed snapshot.
 */
internal object TextSizeSelectAction {
    /**
     * Returns whatever updateChatSettings returns, typed as Any.
     */
    @JvmStatic fun onTextSizeSelected(model: SelrezoViewModel, settings: ChatSettings, size: TextSize): Any =
        model.updateChatSettings(
            settings.copy(textSize = size)
        )
}
