/*
 * Renders the confirm button's label, chosen from the pending action string.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.selrezo.app.ui.theme.SC

@Composable
internal fun RowScope.ConfirmButtonLabel(what: String, isDm: Boolean) {
    Text(
        when (what) {
            "clear" -> "Очистить"
            "block" -> "Заблокировать"
            else -> if (isDm) "Удалить" else "Выйти"
        },
        color = SC.Red,
    )
}
