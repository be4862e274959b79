/*
 * Shows the harmony of the four gospels as one scrolling list of section titles, narrative texts,
 * events and quotes, loaded once from the repository. Loading flips a flag that starts a timer
 * loop awarding study points for steady scrolling and reveals a custom scrollbar on the right
 * edge. The scrollbar's thumb follows a derived scroll fraction, while drags and taps on its strip
 * turn pointer height into a target row. A jump dialog picks a section by its place in the loaded
 * list, and its matching row in the flattened list becomes the scroll target.
 */
package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.galtavan.theredlettersstudyapp.data.DataRepository
import com.galtavan.theredlettersstudyapp.data.HarmonyEvent
import com.galtavan.theredlettersstudyapp.data.HarmonyQuote
import com.galtavan.theredlettersstudyapp.data.HarmonySection
import com.galtavan.theredlettersstudyapp.data.StudyProgressDataStore
import com.galtavan.theredlettersstudyapp.data.toAnnotatedString
import com.galtavan.theredlettersstudyapp.ui.theme.BloodRed

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun HarmonyScreen(
    repository: DataRepository,
    studyDataStore: StudyProgressDataStore,
    navController: NavController,
) {
    val sections = remember { mutableStateOf(emptyList<HarmonySection>()) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val isLoaded = remember { mutableStateOf(false) }
    val showJumpDialog = remember { mutableStateOf(false) }

    // Runs once when the screen enters composition; setting isLoaded afterwards changes the key of
    // the next effect and so restarts it.
    LaunchedEffect(Unit) {
        sections.value = repository.loadHarmony()
        isLoaded.value = true
    }

    // Points: scroll dwell at ~5-second intervals
    LaunchedEffect(isLoaded.value) {
        // On the first run isLoaded is still false, so the loop starts only on the restart that
        // follows loading.
        if (!isLoaded.value) return@LaunchedEffect
        var lastIdx = listState.firstVisibleItemIndex
        while (true) {
            delay(5_000L)
            val currentIdx = listState.firstVisibleItemIndex
            val delta = abs(currentIdx - lastIdx)
            // Only moderate movement counts: from index 40 to 47 gives a delta of 7 and adds 10
            // points, while a jump of 30 rows or no movement at all adds nothing.
            if (delta in 1..12) studyDataStore.addPoints(10)
            // Every five seconds the baseline moves to the current row, so each interval is judged
            // on its own movement.
            lastIdx = currentIdx
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("The Harmony of the Four Gospels") },
                navigationIcon = { BackNavigationIcon(navController)() },
                actions = { JumpActionIcon(showJumpDialog)(this) },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Only the list sits inside the selection container, so dragging on the scrollbar
            // strip never starts a text selection.
            SelectionContainer {
                HarmonyList(listState = listState, sections = sections)
            }
            // The scrollbar is composed only once loading has finished and at least one section
            // exists.
            if (isLoaded.value && sections.value.isNotEmpty()) {
                // Holds the strip's measured height in pixels. It stays 0 until the first size
                // change, which keeps the thumb hidden until then.
                val trackHeightState = remember { mutableIntStateOf(0) }
                // The thumb keeps this fixed height whatever the length of the content.
                val thumbHeightDp = 60.dp

                // Percentage of content scrolled
                val percentage by remember {
                    derivedStateOf {
                        val info = listState.layoutInfo
                        val total = info.totalItemsCount
                        // An empty list reports 0 so the thumb rests at the top.
                        if (total <= 0) return@derivedStateOf 0f
                        // Once the list can no longer scroll forward the fraction is forced to 1,
                        // so the thumb reaches the bottom even if the index ratio falls short.
                        if (!listState.canScrollForward) return@derivedStateOf 1f
                        val firstIdx = listState.firstVisibleItemIndex
                        val visibleCount = info.visibleItemsInfo.size
                        // Rows that cannot leave the viewport are removed from the count. With 100
                        // rows, 10 visible and row 45 first, the ratio is 45/90 = 0.5. At least 1
                        // avoids dividing by zero when every row fits.
                        val denom = (total - visibleCount).coerceAtLeast(1)
                        (firstIdx.toFloat() / denom.toFloat()).coerceIn(0f, 1f)
                    }
                }

                // The drag detector and the tap detector run in two separate pointerInput blocks
                // on the same 40dp strip, so both kinds of gesture are handled.
                Box(
                    modifier =
                        Modifier
                            .align(Alignment.CenterEnd)
                            .fillMaxHeight()
                            .width(40.dp)
                            .padding(vertical = 16.dp)
                            .onSizeChanged { trackHeightState.intValue = it.height }
                            .pointerInput(Unit) { dragScrollbar(listState, scope) }
                            .pointerInput(Unit) { tapScrollbar(listState, scope) },
                ) {
                    // Track line
                    Box(
                        modifier =
                            Modifier
                                .fillMaxHeight()
                                .width(2.dp)
                                .align(Alignment.Center)
                                .background(Color.Gray.copy(alpha = 0.2f)),
                    )
                    if (trackHeightState.intValue > 0) {
                        val density = LocalDensity.current
                        // The thumb's own height is subtracted so that at 100% its bottom meets
                        // the bottom of the strip. With a 600px strip and a 60dp thumb at density
                        // 2 (120px), 480px are left.
                        val availPx = trackHeightState.intValue - with(density) { thumbHeightDp.toPx() }
                        // Continuing that example, a fraction of 0.5 gives 240px, which is 120dp
                        // of downward offset.
                        val offsetDp = with(density) { (availPx * percentage).toDp() }
                        Box(
                            modifier =
                                Modifier
                                    .offset(y = offsetDp)
                                    .width(12.dp)
                                    .height(thumbHeightDp)
                                    .align(Alignment.TopCenter)
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(BloodRed.copy(alpha = 0.7f)),
                        )
                    }
                }
            }
        }
    }
    if (showJumpDialog.value) {
        JumpToHarmonySectionDialog(
            sections = sections.value,
            onDismiss = { showJumpDialog.value = false },
            onJump = { idx -> scope.launch { jumpToHarmonySection(idx, listState, sections) } },
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun JumpToHarmonySectionDialog(
    sections: List<HarmonySection>,
    onDismiss: () -> Unit,
    onJump: (Int) -> Unit,
) {
    // The dialog leaves composition whenever showJumpDialog is false, so the selection starts over
    // at the first section each time it opens.
    val selectedIndex = remember { mutableIntStateOf(0) }
    val expanded = remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    onJump(selectedIndex.intValue)
                    onDismiss()
                },
                colors = ButtonDefaults.buttonColors(containerColor = BloodRed),
            ) { Text("Jump") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("Jump to Harmony Event", color = Color.White) },
        text = {
            Box {
                // Tapping the card only opens the dropdown. The jump itself waits for the confirm
                // button.
                OutlinedCard(
                    onClick = { expanded.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    colors =
                        CardDefaults.outlinedCardColors(
                            containerColor = Color.DarkGray,
                        ),
                ) {
                    HarmonyCardContent(sections, selectedIndex)
                }
                DropdownMenu(
                    expanded = expanded.value,
                    onDismissRequest = { expanded.value = false },
                    modifier = Modifier.fillMaxWidth(0.8f).heightIn(max = 400.dp),
                ) {
                    HarmonyMenuContent(sections, selectedIndex, expanded)
                }
            }
        },
        containerColor = Color(0xFF1A1A1A),
    )
}

/**
 * The list's rows in order: per section its title and narrative texts, then each event followed by
 * its quotes.
 */
private fun harmonyRows(sections: List<HarmonySection>): List<Any> =
    sections.flatMap { section ->
        listOf<Any>(section) + section.narrative.values +
            section.events.flatMap { event -> listOf<Any>(event) + event.quotes }
    }

@Composable
private fun HarmonyList(listState: LazyListState, sections: MutableState<List<HarmonySection>>) {
    // The flattened rows are rebuilt only when a new list is assigned to sections, not on every
    // recomposition.
    val rows = remember(sections.value) { harmonyRows(sections.value) }
    // Rows are keyed by their place in the list; the key lookup may give null, which items() refuses.
    val keyOf = ItemKey({ index, _ -> index }, rows)
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
        // Any row that is not a section, event or quote is treated as a narrative string and shown
        // with ValueText.
        items(rows.size, key = { keyOf(it)!! }, contentType = ItemContentType(rows)) { index ->
            when (val row = rows[index]) {
                is HarmonySection -> SectionTitle(row)(this)
                is HarmonyEvent -> EventItem(row)(this)
                is HarmonyQuote -> Text(
                    text = row.toAnnotatedString(),
                    style = MaterialTheme.typography.bodyLarge,
                    color = Color.White,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                )
                else -> ValueText(row as String)(this)
            }
        }
    }
}

// The scrollbar maps the pointer's height on the strip onto the list's items, as DragToScroll and
// TapToScroll do for a gospel's verses.
private suspend fun PointerInputScope.dragScrollbar(listState: LazyListState, scope: CoroutineScope) {
    // Each drag event launches a new scroll toward the row under the finger.
    detectDragGestures { change, _ ->
        val fraction = (change.position.y / size.height).coerceIn(0f, 1f)
        // The fraction is spread over the last row index. On a 600px strip, y = 300 gives 0.5, and
        // with 201 rows it targets row 100.
        val targetIndex = (fraction * (listState.layoutInfo.totalItemsCount - 1)).toInt()
        scope.launch { scrollToDraggedItem(listState, targetIndex) }
    }
}

private suspend fun PointerInputScope.tapScrollbar(listState: LazyListState, scope: CoroutineScope) {
    // A single tap maps its height the same way a drag does, but scrolls through
    // scrollToTappedItem instead.
    detectTapGestures { offset ->
        val fraction = (offset.y / size.height).coerceIn(0f, 1f)
        val targetIndex = (fraction * (listState.layoutInfo.totalItemsCount - 1)).toInt()
        scope.launch { scrollToTappedItem(listState, targetIndex) }
    }
}

/**
 * Scrolls, animated, to the title of section [idx]; an index with no section does nothing.
 */
private suspend fun jumpToHarmonySection(
    idx: Int,
    listState: LazyListState,
    sections: MutableState<List<HarmonySection>>,
) {
    // The section is looked up by its place in the loaded list, the same index the dropdown
    // assigns.
    val section = sections.value.getOrNull(idx) ?: return
    // An identity match finds the exact section object among the flattened rows. Those rows are
    // rebuilt from the same list that the HarmonyList composable uses, so the index lines up with
    // the LazyColumn.
    scrollToItem(listState, harmonyRows(sections.value).indexOfFirst { it === section })
}

@Composable
private fun HarmonyCardContent(sections: List<HarmonySection>, selectedIndex: MutableIntState) {
    Row(
        modifier = Modifier.padding(16.dp).fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // If the index has no section, for example when the list is empty, the card shows empty
        // text instead of failing.
        Text(
            sections.getOrNull(selectedIndex.intValue)?.title.orEmpty(),
            color = Color.White,
            modifier = Modifier.weight(1f),
        )
        Icon(Icons.Default.KeyboardArrowDown, contentDescription = null, tint = Color.Gray)
    }
}

@Composable
private fun HarmonyMenuContent(
    sections: List<HarmonySection>,
    selectedIndex: MutableIntState,
    expanded: MutableState<Boolean>,
) {
    // Picking an entry records its index and closes only the dropdown. The dialog stays open until
    // Jump or Cancel is pressed.
    sections.forEachIndexed { index, section ->
        DropdownMenuItem(
            text = { Text(section.title) },
            onClick = {
                selectedIndex.intValue = index
                expanded.value = false
            },
        )
    }
}
