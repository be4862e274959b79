/*
 * Jumps the verse list to follow vertical drags: each drag movement maps the pointer's height to a
 * verse index and launches a scroll there.
 */
package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import com.galtavan.theredlettersstudyapp.data.Verse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun PointerInputScope.detectDragToScroll(
    scope: CoroutineScope,
    verses: MutableState<List<Verse>>,
    listState: LazyListState
) {
    detectDragGestures { change, dragAmount ->
        // Map the pointer's vertical position onto the verse list.
        val height = size.height
        val fraction = (change.position.y / height).coerceIn(0f, 1f)
        // With 11 verses, y=500 of height 1000 gives 0.5 × 10 = 5; truncation means only the
        // bottom edge reaches the last verse.
        val targetIndex = (fraction * (verses.value.size - 1)).toInt()

        scope.launch {
            scrollToDraggedItem(listState, targetIndex)

        }
    }
}
