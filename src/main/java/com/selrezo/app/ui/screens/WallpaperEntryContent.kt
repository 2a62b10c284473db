/*
 * Draws the clickable theme-and-wallpaper row: a small wallpaper preview, a title with the current
 * theme mode, and a trailing chevron. invoke() reads st.value during composition, so the row
 * redraws when the UI state changes. Tapping anywhere calls the view model's openSettings with the
 * wallpaper tab.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.SettingsTab
import com.selrezo.app.viewmodel.ThemeMode
import com.selrezo.app.viewmodel.UiState

/** Содержимое карточки темы и обоев: превью обоев, текущая тема, переход к настройкам обоев. */
internal class WallpaperEntryContent(
    private val vm: SelrezoViewModel,
    private val st: State<UiState>,
) {
    @Composable
    operator fun invoke() {
        // The click handler sits on the whole row, so the preview, labels and chevron share one
        // tap target.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { openWallpaperSettings(vm) },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // clip comes before chatWallpaper, so what that modifier draws is cut to the 8 dp
            // rounded corners. The dark flag comes from isDarkUi on the same state.
            Box(
                Modifier
                    .size(44.dp, 60.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .chatWallpaper(
                        st.value.wallpaper,
                        isDarkUi(st.value),
                        true,
                    ),
            )
            Spacer(Modifier.width(14.dp))
            // Weight 1 gives the text column all the width left after the preview, spacer and
            // icon, which keeps the chevron at the right edge.
            Column(Modifier.weight(1f)) {
                Text(
                    "Тема и обои чата",
                    fontWeight = FontWeight.SemiBold,
                )
                // Only LIGHT and DARK get their own label and every other mode falls to else. For
                // DARK the second line reads "Тёмная тема".
                val mode =
                    when (st.value.themeMode) {
                        ThemeMode.LIGHT -> "Светлая"
                        ThemeMode.DARK -> "Тёмная"
                        else -> "Как в системе"
                    }
                Text(
                    "$mode тема",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // A null content description marks the chevron as decorative for accessibility
            // services.
            Icon(
                Icons.Default.ChevronRight,
                null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }

    private companion object {
        /**
         * Opens settings on the WALLPAPER tab. The companion is private, so only this class calls
         * it.
         */
        fun openWallpaperSettings(model: SelrezoViewModel) {
            model.openSettings(SettingsTab.WALLPAPER)
        }
    }
}
