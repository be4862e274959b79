/*
 * Suspends while the pager animates to pageIndex, so it must run in a coroutine.
 */
package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToPage(pagerState: PagerState, pageIndex: Int) {
    pagerState.animateScrollToPage(pageIndex)
}
