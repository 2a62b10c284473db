/*
 * Builds a click handler that stores the chosen country on the view model and then closes the
 * country list.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableState
import com.selrezo.app.viewmodel.SelrezoViewModel

/**
 * The body only runs when the caller invokes the returned lambda, so the country is set before the
 * list hides.
 */
internal fun countryPickAction(vm: SelrezoViewModel, code: String, dial: String, showCountries: MutableState<Boolean>) = {
    vm.setCountry(code, dial)
    showCountries.value = false
}
