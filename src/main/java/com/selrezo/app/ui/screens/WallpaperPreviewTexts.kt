package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Constant composable lambdas of the wallpaper screen (Wallpaper.kt)

internal val IncomingPreviewText: @Composable () -> Unit = {
    Text("Привет! 👋", modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), fontSize = 14.sp)
}

/**
 * Uses the same padding as IncomingPreviewText but white text instead of the default color.
 */
internal val OutgoingPreviewText: @Composable () -> Unit = {
    Text("Как тебе новые обои?", modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), color = Color.White, fontSize = 14.sp)
}

/**
 * The RowScope receiver lets this be passed directly as Row-scoped content, such as a button's
 * content slot.
 */
internal val ResetWallpaperLabel: @Composable RowScope.() -> Unit = {
    Text("Обои по умолчанию")
}
