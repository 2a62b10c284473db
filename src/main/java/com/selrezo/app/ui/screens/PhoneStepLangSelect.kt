/*
 * Wraps a language choice as a no-argument callback. Invoking it calls pickLangManually with the
 * stored language, then sets showLangs to false, which closes the list.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableState
import com.selrezo.app.data.model.AppLanguage
import com.selrezo.app.viewmodel.SelrezoViewModel

/** Выбирает язык вручную и закрывает список языков. */
internal class PhoneStepLangSelect(
    private val vm: SelrezoViewModel,
    private val lang: AppLanguage,
    private val showLangs: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        vm.pickLangManually(lang); showLangs.value = false
    }
}
