/*
 * Renders a gospel's verses as a selectable scrolling list with a custom scrollbar over its right
 * edge. An instance receives the Scaffold padding and lays out a Box in which the verse list and
 * the scrollbar share one LazyListState, so the thumb reads the same state the list scrolls. The
 * thumb's place is a derived scroll fraction times the measured track travel. The track passes
 * drag and tap gestures to helpers that receive the scope, verses and list state.
 */
package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.galtavan.theredlettersstudyapp.data.Verse
import com.galtavan.theredlettersstudyapp.data.toAnnotatedString
import com.galtavan.theredlettersstudyapp.ui.theme.bloodRed

import kotlinx.coroutines.CoroutineScope

/**
 * The Scaffold content of a gospel: call an instance with the Scaffold's padding inside the content
 * lambda, as in `{ padding -> GospelScreenBody(...)(padding) }`.
 */
class GospelScreenBody(
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val verses: MutableState<List<Verse>>,
    private val scrollBarAlpha: State<Float>,
) : @Composable
        (PaddingValues) -> Unit {
    // Builds the whole body; the scrollbar is composed only while the verse list holds at least
    // one verse.
    @Composable
    override fun invoke(padding: PaddingValues) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // Wraps the list so verse text can be long-pressed and selected across items.
            SelectionContainer {
                GospelScreenContent(listState, verses)
            }
            // Custom scrollbar on the right edge
            if (verses.value.isNotEmpty()) {
                // Measured track height in pixels; it stays 0 until the first onSizeChanged
                // callback, which keeps the thumb hidden until the track has been measured.
                val trackHeightState = remember { mutableIntStateOf(0) }
                val thumbHeight = 60.dp

                // Read scroll state ONLY INSIDE the derivedStateOf lambda
                val scrollFraction =
                    remember {
                        derivedStateOf {
                            // The ends pin the fraction: at the bottom it is 1, at the top 0;
                            // otherwise it is the first visible index over (total minus visible
                            // count). For example, 100 items with 10 visible and first index 45
                            // give 45 / 90 = 0.5. Wrapping this in derivedStateOf means readers
                            // recompose only when the value changes.
                            val li = listState.layoutInfo
                            if (li.totalItemsCount <= 0) return@derivedStateOf 0f
                            if (!listState.canScrollForward) return@derivedStateOf 1f
                            if (!listState.canScrollBackward) return@derivedStateOf 0f
                            val vis = li.visibleItemsInfo.size
                            if (vis <= 0) return@derivedStateOf 0f
                            // coerceAtLeast(1) avoids dividing by zero when every item is visible.
                            val maxOff = (li.totalItemsCount - vis).coerceAtLeast(1)
                            (listState.firstVisibleItemIndex.toFloat() / maxOff).coerceIn(0f, 1f)
                        }
                    }

                // Track column 40dp wide; because onSizeChanged comes after the vertical padding,
                // it reports the height inside the 16dp margins.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .fillMaxHeight()
                        .width(40.dp)
                        .padding(vertical = 16.dp)
                        .alpha(scrollBarAlpha.value)
                        .onSizeChanged { trackHeightState.intValue = it.height }
                        .pointerInput(verses.value) {
                            // Keying pointerInput on verses.value restarts both gesture handlers
                            // when the list is replaced.
                            detectDragToScroll(scope, verses, listState)
                        }
                        .pointerInput(verses.value) {
                            detectTapToScroll(scope, verses, listState)
                        },
                ) {
                    // Thin Track Line
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(2.dp)
                            .align(Alignment.Center)
                            .clip(RoundedCornerShape(1.dp))
                            .background(Color.Gray.copy(alpha = 0.2f))
                    )

                    // Compact Blood Red Thumb
                    if (trackHeightState.intValue > 0) {
                        val density = LocalDensity.current
                        val trackPx = trackHeightState.intValue.toFloat()
                        val thumbPx = with(density) { thumbHeight.toPx() }
                        // Distance the thumb's top can move; for example, a 1000px track with a
                        // 60dp thumb at density 2 (120px) gives 880px, so fraction 0.5 places the
                        // thumb 440px down.
                        val travel = trackPx - thumbPx
                        // The offset is computed in pixels, then converted back to dp for
                        // Modifier.offset.
                        val thumbOffsetDp = with(density) { (scrollFraction.value * travel).toDp() }

                        // The thumb is aligned to the track's top, so the offset alone sets its
                        // vertical position.
                        Box(
                            modifier = Modifier
                                .offset(x = 0.dp, y = thumbOffsetDp)
                                .width(12.dp)
                                .height(thumbHeight)
                                .align(Alignment.TopCenter)
                                .clip(RoundedCornerShape(6.dp))
                                .background(bloodRed.copy(alpha = 0.7f))
                        )
                    }
                }
            }
        }
    }
}

/**
 * The verse list: one item per verse, `chapter:verse  text` with the words of Jesus in red.
 */
@Composable
private fun GospelScreenContent(listState: LazyListState, verses: MutableState<List<Verse>>) {
    // Uses the same listState as the scrollbar, which is what lets the thumb follow this list.
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
        items(verses.value) { verse ->
            Text(
                text = verse.toAnnotatedString(),
                style = MaterialTheme.typography.bodyLarge,
                color = Color.White,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
            )
        }
    }
}
