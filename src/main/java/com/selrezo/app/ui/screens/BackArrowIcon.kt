/*
 * Stores a back-arrow icon as a composable value; the null content description keeps screen
 * readers from announcing it.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val BackArrowIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = null
    )
}
