package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/** Резервное копирование. */
private class BackupTabItem(
    private val vm: SelrezoViewModel,
    private val st: State<UiState>,
) {
    /**
     * Reading st.value here makes this item recompose on every UiState change.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) { BackupTab(st.value, vm) }
    }
}
