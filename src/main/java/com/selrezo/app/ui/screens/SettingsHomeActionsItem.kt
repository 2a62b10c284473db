/*
 * Draws the header row of the settings home list: a back button, a bold title and a QR button.
 * Each button passes the view model to a separate action object, SettingsCloseAction or
 * QrDialogToggle. So this composable holds no state and only routes clicks.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrezo.app.ui.capsule.GlassIconButton
import com.selrezo.app.ui.capsule.capText
import com.selrezo.app.viewmodel.SelrezoViewModel

@Composable
fun LazyItemScope.SettingsHomeActionsItem(model: SelrezoViewModel) {
    // Одна строка: [назад] большой заголовок [QR].
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both buttons are 40 dp wide, so the equal widths on each side keep the weighted title
        // centred on the whole row, not just in the space left over.
        GlassIconButton(
            Icons.AutoMirrored.Filled.ArrowBack,
            "Назад",
            onClick = {
                SettingsCloseAction.onClick(model)
            },
            size = 40.dp,
        )
        // weight(1f) gives the title all the width left after the two fixed-size buttons.
        Text(
            "Настройки",
            color = capText(),
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-0.8).sp,
            modifier = Modifier.weight(1f),
            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
        )
        GlassIconButton(
            Icons.Filled.QrCode2,
            "Мой QR-код",
            onClick = {
                QrDialogToggle.onShow(model)
            },
            size = 40.dp,
        )
    }
}
