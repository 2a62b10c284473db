/*
 * Adds a text button that closes the country list by setting the shared flag to false.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun PhoneStepCountriesButton(showCountries: MutableState<Boolean>) {
    // The click only hides the list and makes no call to the view model.
    TextButton(onClick = { showCountries.value = false }) { Text("CancelDelete") }
}
