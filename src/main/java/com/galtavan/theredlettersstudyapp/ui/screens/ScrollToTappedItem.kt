/*
 * Jumps the list without animation so the tapped-to index becomes the first visible item.
 */
package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToTappedItem(
    listState: LazyListState,
    targetIndex: Int
) {
    listState.scrollToItem(targetIndex)
}
