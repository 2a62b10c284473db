/*
 * Wraps HelpTab in a LazyItemScope lambda so it can serve as lazy-list item content.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val HelpTabItem: @Composable LazyItemScope.() -> Unit = {
    HelpTab()
}
