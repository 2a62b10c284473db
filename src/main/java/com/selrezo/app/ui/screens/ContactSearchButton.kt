/*
 * Shows a contact search control that has two states. While state.contactSearchLoading is true, it
 * draws only a 20dp spinner in the button's place and returns early, so there is nothing to tap.
 * Otherwise it shows a faint search icon button that calls model.searchContactByPhone through the
 * companion helper.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

private class ContactSearchButton(private val state: UiState, private val model: SelrezoViewModel) : @Composable () -> Unit {
@Composable override fun invoke() {
    if (state.contactSearchLoading) {
        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
        return
    }
    // The remember call is keyed on model, so the click lambda keeps the same identity across
    // recompositions until a different view model is passed in.
    val onClick = remember(model) {
        {
            onSearchContactClick(model)
        }
    }
    IconButton(onClick = onClick) {
        Icon(Icons.Default.Search, "Поиск контакта", tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f))
    }
}

  companion object {private fun onSearchContactClick(model: SelrezoViewModel) {
    model.searchContactByPhone()
}

  }
}
