package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/** Безопасность. */
private class SecurityTabItem(
    private val vm: SelrezoViewModel,
    private val st: State<UiState>,
    private val showDelete: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Delete only opens the dialog by setting showDelete; closing it is left to whoever owns
        // that state.
        with(scope) { SecurityTab(st.value, vm) { showDelete.value = true } }
    }
}
