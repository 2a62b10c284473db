/*
 * Lists the app's languages, from appLanguagesSorted, as tappable rows in a height-capped lazy
 * column. Tapping a row sends that language to the view model and closes the list through the
 * shared showLangs flag. The row matching state.lang is tinted to mark it as the current choice.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.model.appLanguagesSorted
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

@Composable
internal fun PhoneStepLanguageContent(vm: SelrezoViewModel, state: UiState, showLangs: MutableState<Boolean>) {
    // Capping the height at 420dp makes a long list scroll inside this space instead of growing
    // the container.
    LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
        buildLanguageList(vm, state, showLangs)
    }
}

internal fun LazyListScope.buildLanguageList(vm: SelrezoViewModel, state: UiState, showLangs: MutableState<Boolean>) {
    // Because clip comes before clickable and background, the press effect and tint stay inside
    // the 10dp rounded corners. Padding comes last, so the tint also covers the padded area.
    items(appLanguagesSorted) { lang ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .clickable {
                    // The language is changed before the list is hidden.
                    vm.onChangeLang(lang)
                    showLangs.value = false
                }
                .background(
                    if (lang == state.lang) MaterialTheme.colorScheme.primary.copy(alpha = 0.14f)
                    else Color.Transparent
                )
                .padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(lang.flag, fontSize = 20.sp)
            // Weight 1f lets the native name take the leftover width, which pushes the code to the
            // row's end.
            Text(
                text = lang.nativeName,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp
            )
            // The code is shown in capitals, so "en" appears as "EN".
            Text(
                text = lang.code.uppercase(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
        }
    }
}
