/*
 * Shows a country's dial code and name as one full-width, start-aligned text, with two spaces
 * between them, inside a row.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

@Composable
internal fun RowScope.CountryItemLabel(dial: String, name: String) {
    Text("$dial  $name", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Start)
}
