/*
 * Fills a dropdown menu with one item per audio route, showing a label and icon for each. The
 * active route is shown in bold with a violet check mark. Clicking an item sends that route to the
 * view model's WebRTC layer and then closes the menu through the shared open flag.
 * AudioRouteMenuAction exposes the same click path as a static function.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel

@Composable
internal fun ColumnScope.AudioRouteBtnMenuContent(
    routes: State<List<String>>,
    model: SelrezoViewModel,
    route: State<String>,
    open: MutableState<Boolean>,
) {
    // Both routes.value and route.value are read during composition, so a change to either
    // recomposes the list. An item counts as selected only on exact string equality.
    routes.value.forEach { r ->
        DropdownMenuItem(
            text = {
                Text(
                    routeLabel(r),
                    fontWeight = if (r == route.value) FontWeight.Bold else FontWeight.Normal,
                )
            },
            onClick = { onClick(model, r, open) },
            leadingIcon = { Icon(routeIcon(r), contentDescription = null) },
            trailingIcon = {
                if (r == route.value) {
                    Icon(Icons.Default.Check, contentDescription = null, tint = SC.Violet)
                }
            },
            enabled = true,
        )
    }
}

private fun onClick(
    model: SelrezoViewModel,
    r: String,
    open: MutableState<Boolean>,
) {
    // The route is applied before the menu closes, so the open flag changes only after setRoute
    // returns normally.
    model.webRtc.setRoute(r)
    open.value = false
}

/** The route menu's item click, as the Java thunks call it. */
object AudioRouteMenuAction {
    @JvmStatic fun selectRoute(model: SelrezoViewModel, r: String, open: MutableState<Boolean>): Any = onClick(model, r, open)
}
