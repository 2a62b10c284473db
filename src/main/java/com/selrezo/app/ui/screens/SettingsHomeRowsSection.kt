/*
 * Draws the given SettingsHomeItem entries as rows inside a single glass card, for use as one item
 * of a lazy list. The caller supplies the card tint and the entries to show. Each entry's fields
 * are passed straight to CapSettingsRow, and a divider follows every row except the last.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.selrezo.app.ui.capsule.capText
import com.selrezo.app.ui.capsule.glass

/**
 * Settings home list item: every shown entry as a row inside one glass card.
 */
internal class SettingsHomeRowsSection(
    private val tint: Color?,
    private val shown: List<SettingsHomeItem>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // One unified glass card holding every row, with hairline dividers
        // between entries.
        Column(
            modifier = Modifier.fillMaxWidth()
                .glass(RoundedCornerShape(26.dp), tint = tint)
                .padding(horizontal = 12.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Rows appear in list order; toggle and onToggle stay nullable exactly as they are on
            // the item.
            shown.forEachIndexed { index, entry ->
                CapSettingsRow(
                    entry.icon, entry.tint, entry.title, entry.subtitle,
                    entry.toggle, entry.onToggle, entry.onClick,
                )
                // lastIndex is size minus one, so three entries get dividers after indexes 0 and 1
                // only. One entry gets none, and an empty list leaves just the padded card.
                if (index < shown.lastIndex) {
                    // The 48 dp start padding indents the divider from the card's inner edge, and
                    // 0.08 alpha on the text colour keeps it faint.
                    HorizontalDivider(
                        modifier = Modifier.padding(start = 48.dp),
                        color = capText().copy(alpha = 0.08f),
                    )
                }
            }
        }
    }
}
