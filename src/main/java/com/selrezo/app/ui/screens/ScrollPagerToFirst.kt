/*
 * Suspends while the pager animates to page 0, so it must run in a coroutine.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.pager.PagerState

suspend fun PagerState.scrollToFirst() {
  animateScrollToPage(page = 0)
}
