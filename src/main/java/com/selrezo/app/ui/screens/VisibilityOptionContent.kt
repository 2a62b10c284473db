/*
 * Draws a segmented selector with one equal-width cell per VisibleTo constant and highlights the
 * cell equal to current. A tap goes through PrivacyVisibilitySelect, which uses index to pick the
 * PrivacySettings field to replace and passes the copy to the view model. The index and
 * privacySettings pass unchanged from the constructor into every cell's click handler, so one
 * instance edits exactly one privacy field.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.model.PrivacySettings
import com.selrezo.app.data.model.VisibleTo
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class VisibilityOptionContent(
    private val current: VisibleTo,
    private val viewModel: SelrezoViewModel,
    private val index: Int,
    private val privacySettings: PrivacySettings,
) {
    @Composable
    fun Content() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Cells follow enum declaration order; the else branch shows the raw constant name for
            // any value other than the three labelled ones.
            VisibleTo.values().forEach { v ->
                val selected = current == v
                // The order of modifiers matters: clickable comes after clip and background so the
                // tap area follows the rounded highlight, and the padding after it stays inside
                // that tappable area.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (selected) SC.Violet else Color.Transparent)
                        .clickable { PrivacyVisibilitySelect.selectVisibility(viewModel, index, privacySettings, v) }
                        .padding(vertical = 9.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        when (v) { VisibleTo.EVERYONE -> "Все"; VisibleTo.CONTACTS -> "Контакты"; VisibleTo.NOBODY -> "Никто"; else -> v.name },
                        color = if (selected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

/** A privacy option's button (also called by ScreenActionThunk). */
internal object PrivacyVisibilitySelect {
    @JvmStatic fun selectVisibility(viewModel: SelrezoViewModel, index: Int, privacySettings: PrivacySettings, v: VisibleTo): Any {
                            // Index 0 maps to lastSeen, 1 to about and 2 to groups; any other
                            // value, including 3 or a negative, maps to profilePhoto. For example,
                            // index 1 with v = NOBODY gives a copy whose about is NOBODY and whose
                            // other fields are unchanged.
                            val upd = when (index) {
                                0 -> privacySettings.copy(lastSeen = v)
                                1 -> privacySettings.copy(about = v)
                                2 -> privacySettings.copy(groups = v)
                                else -> privacySettings.copy(profilePhoto = v)
                            }
                            // The caller gets back whatever updatePrivacy returns, typed only as
                            // Any.
                            return viewModel.updatePrivacy(upd)
    }
}
