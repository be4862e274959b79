/*
 * Jumps the verse list to a tapped point: the tap's height within the element is scaled to a verse
 * index and a scroll there is launched.
 */
package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import com.galtavan.theredlettersstudyapp.data.Verse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun PointerInputScope.detectTapToScroll(
    scope: CoroutineScope,
    verses: MutableState<List<Verse>>,
    listState: LazyListState
) {
    detectTapGestures { offset ->
        // Map the tap's vertical position onto the verse list.
        val height = size.height
        val fraction = (offset.y / height).coerceIn(0f, 1f)
        val targetIndex = (fraction * (verses.value.size - 1)).toInt()

        // The tap callback is not a suspend function, so the suspending scroll runs in a launched
        // coroutine.
        scope.launch {
            scrollToTappedItem(listState, targetIndex)
        }
    }
}
