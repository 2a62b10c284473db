/*
 * Shows the user's own profile as a centred pill holding an avatar and a name, both read from
 * state.myProfile. Tapping the pill calls openProfileFromHome with the view model. A blank name
 * gets a different fallback for the avatar and for the label.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrezo.app.data.model.ChatType
import com.selrezo.app.ui.capsule.Cap
import com.selrezo.app.ui.capsule.CapsulePill
import com.selrezo.app.ui.components.SelrezoAvatar
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

@Composable
fun LazyItemScope.SettingsHomeProfileItem(model: SelrezoViewModel, state: UiState) {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        CapsulePill(
            onClick = {
                openProfileFromHome(model)
            },
        ) {
            // The name is read once and used twice. ifBlank treats empty and whitespace-only names
            // alike, so "  " gives "?" to the avatar and "Ваше имя" to the label.
            val name = state.myProfile.name
            SelrezoAvatar(
                name = name.ifBlank { "?" },
                type = ChatType.DM,
                size = 32.dp,
                avatarUrl = state.myProfile.avatar,
            )
            // The label is one line capped at 200 dp and ends in an ellipsis, so a long name
            // cannot stretch the pill.
            Text(
                name.ifBlank { "Ваше имя" },
                color = Cap.Cream,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.widthIn(max = 200.dp),
            )
        }
    }
}
