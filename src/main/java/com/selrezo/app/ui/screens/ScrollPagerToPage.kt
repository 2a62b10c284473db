/*
 * Suspends while the pager animates to the given page, so it must run in a coroutine.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.pager.PagerState

suspend fun PagerState.scrollPagerToPage(page: Int) {
  animateScrollToPage(page = page)
}
