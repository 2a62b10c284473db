package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState

internal class ScrollToNewestEffect(private val listState: LazyListState, private val newBelow: MutableIntState) {
    // Clears the unread counter and scrolls to the last item.
    suspend operator fun invoke() {
        // Cleared before scrolling, so a cancelled animation still leaves it at 0.
        newBelow.intValue = 0
        // An empty list gives -1, coerced to 0.
        listState.animateScrollToItem((listState.layoutInfo.totalItemsCount - 1).coerceAtLeast(0))
    }
}
