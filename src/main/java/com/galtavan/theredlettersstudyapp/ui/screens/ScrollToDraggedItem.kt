/*
 * Jumps instantly, without animation, making the given index the list's first visible item.
 */
package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToDraggedItem(
    listState: LazyListState,
    targetIndex: Int
) {
    listState.scrollToItem(targetIndex)
}
