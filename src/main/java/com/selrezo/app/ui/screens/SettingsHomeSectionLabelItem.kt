/*
 * Draws one section heading in the settings home list from the caller's title, with 6 dp of space
 * above it.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrezo.app.ui.capsule.CapSectionLabel

@Composable
fun LazyItemScope.SettingsHomeSectionLabelItem(title: String) {
    CapSectionLabel(title, Modifier.padding(top = 6.dp))
}
