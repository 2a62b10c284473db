/*
 * Draws the favorites header: a full-width row below the status bar with a back arrow and a bold
 * title. The arrow routes through FavoritesBackAction, which calls the view model's
 * closeFavorites, so the arrow and the system back share one entry point.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selrezo.app.viewmodel.SelrezoViewModel

class FavoritesTopBar(private val vm: SelrezoViewModel) {
    @Composable
    fun Content() {
        Row(
            Modifier.fillMaxWidth().statusBarsPadding()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The click delegates to FavoritesBackAction, and the value it returns is ignored by
            // the click handler.
            IconButton(onClick = { FavoritesBackAction.onBack(vm) }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
            Text("Избранное", fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge)
        }
    }
}

/** Leaves favorites: the back arrow and the system back (also called by ViewModelAction). */
internal object FavoritesBackAction {
    @JvmStatic fun onBack(vm: SelrezoViewModel): Any = vm.closeFavorites()
}
