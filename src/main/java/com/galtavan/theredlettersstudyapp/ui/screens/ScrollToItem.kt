/*
 * Animates the shared list to a given verse index, suspending until the scroll finishes.
 */
package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToItem(
    listState: LazyListState,
    index: Int,
) {
    listState.animateScrollToItem(index = index)
}
