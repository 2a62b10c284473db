/*
 * Renders SecurityTab as a lazy-list item and lets it raise the delete-account flag kept in a
 * shared MutableState.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/** LazyColumn item adapter for SecurityTab */
class SecurityTabItem(
    private val vm: SelrezoViewModel,
    private val st: State<UiState>,
    private val showDelete: MutableState<Boolean>
) {
    @Composable operator fun invoke(item: LazyItemScope) {
        // The lambda defers the write, so showDelete becomes true only when SecurityTab calls the
        // callback, not on every recomposition.
        SecurityTab(st.value, vm, { DeleteAccountRequest.showDeleteConfirm(showDelete) })
    }
}

/** Opens the delete-account dialog (also called by StateActionThunk). */
internal object DeleteAccountRequest {
    /**
     * Returns the assignment's Unit as Any; writing the MutableState makes every composable that
     * reads showDelete recompose.
     */
    @JvmStatic fun showDeleteConfirm(showDelete: MutableState<Boolean>): Any = run { showDelete.value = true }
}
