/*
 * Provides a white 34 dp downward-arrow icon whose content description, "Свернуть", is read aloud
 * by screen readers.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The white tint is fixed rather than taken from the theme, so it does not follow light or dark
 * schemes.
 */
internal val CollapseCallIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.KeyboardArrowDown,
        contentDescription = "Свернуть",
        modifier = Modifier.size(34.dp),
        tint = Color.White
    )
}
