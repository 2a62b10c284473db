/*
 * Renders ProfileTab as a callable lazy-list item from the shared UiState holder and the view
 * model.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/** LazyColumn item adapter for ProfileTab */
class ProfileTabItem(
    private val vm: SelrezoViewModel,
    private val st: State<UiState>
) {
    /**
     * Reading st.value here subscribes this item to state changes, so it recomposes with the
     * current UiState.
     */
    @Composable operator fun invoke(item: LazyItemScope) {
        ProfileTab(st.value, vm)
    }
}
