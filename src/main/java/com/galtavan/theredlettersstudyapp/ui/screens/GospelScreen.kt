/*
 * Displays one gospel book as a scrolling verse list. It restores and saves the reader's position
 * per book, awards study points for steady reading, and gives haptic ticks as verses and chapters
 * pass. The load effect sets isDataLoaded only after the saved position is restored, and that flag
 * gates the points loop, the haptic tracker and the position save. The shared listState drives
 * everything else: its first visible index feeds haptics and points, and its scrolling flag feeds
 * both the scrollbar fade and persistence. The top bar opens JumpToVerseDialog, which builds
 * chapter and verse choices from the loaded verses through two DropdownSelector menus and reports
 * the chosen pair back for a lookup and scroll.
 */
package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.galtavan.theredlettersstudyapp.data.DataRepository
import com.galtavan.theredlettersstudyapp.data.ScrollPositionDataStore
import com.galtavan.theredlettersstudyapp.data.StudyProgressDataStore
import com.galtavan.theredlettersstudyapp.data.Verse
import com.galtavan.theredlettersstudyapp.ui.theme.bloodRed
import com.galtavan.theredlettersstudyapp.ui.theme.johnBlue
import com.galtavan.theredlettersstudyapp.ui.theme.lukeWhite
import com.galtavan.theredlettersstudyapp.ui.theme.markScarlet
import com.galtavan.theredlettersstudyapp.ui.theme.matthewPurple

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlin.math.abs

@Composable
fun GospelScreen(
    book: String,
    repository: DataRepository,
    scrollPositionStore: ScrollPositionDataStore,
    studyDataStore: StudyProgressDataStore,
    navController: NavController
) {
    // The state object is kept whole so it can be handed to GospelScreenBody, while `verses` below
    // delegates reads and writes to the same state.
    val versesState = remember { mutableStateOf(emptyList<Verse>()) }
    var verses by versesState
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Load and dialog visibility states
    var isDataLoaded by remember { mutableStateOf(false) }
    var showJumpDialog by remember { mutableStateOf(false) }

    // Haptic and Tracking Trackers
    val haptic = LocalHapticFeedback.current
    // -1 means no verse has been handled yet; the haptic effect skips the buzz while it is -1, so
    // the first index it sees only primes the trackers.
    val lastVisibleIndex = remember { mutableIntStateOf(-1) }
    val lastVisibleChapter = remember { mutableIntStateOf(-1) }

    // Matching ignores case, so "John" and "JOHN" both get johnBlue; any other book name falls
    // back to bloodRed.
    val bookColor = when (book.lowercase()) {
        "matthew" -> matthewPurple
        "mark" -> markScarlet
        "luke" -> lukeWhite
        "john" -> johnBlue
        else -> bloodRed
    }

    // Initial Data Load and First-Load Haptic setup
    LaunchedEffect(book) {
        // Reruns whenever book changes. A saved index outside the loaded list, such as 500 for a
        // 300-verse book or any index for an empty list, is ignored and the list stays at the top.
        verses = repository.loadGospel(book)
        val saved = scrollPositionStore.getScrollPosition(book).first()
        if (saved in verses.indices) {
            listState.scrollToItem(saved)
            // Sync our trackers so we don't fire an immediate buzz on initial load
            lastVisibleIndex.intValue = saved
            lastVisibleChapter.intValue = verses[saved].chapter
        }
        // Set only after the restore scroll, so the save effect's first run, while isScrolling is
        // false, cannot write index 0 over the stored position.
        isDataLoaded = true
    }

    // Study points heartbeat
    LaunchedEffect(isDataLoaded) {
        if (isDataLoaded) {
            // The baseline is taken once when loading finishes; after that, each 5-second tick
            // compares against the previous tick's index.
            var oldIndex = listState.firstVisibleItemIndex
            while (true) {
                delay(5000) // 5 Second check
                val newIndex = listState.firstVisibleItemIndex

                // Direction does not matter: moving from 20 to 14 gives a diff of 6 and earns
                // points just as 14 to 20 does.
                val diff = abs(newIndex - oldIndex)

                // Award 10 points when the reader moved between 1 and 8 items since the last check
                if (diff in 1..8) {
                    // A jump of 40 items or no movement earns nothing, so a single tick adds at
                    // most 10 points.
                    studyDataStore.addPoints(10)
                }

                // The baseline is updated even when no points are given, so after a big jump the
                // next tick measures from the new spot.
                oldIndex = newIndex
            }
        }
    }

    // THE NOTCH TRACKER: Verse and Chapter Haptics
    LaunchedEffect(listState.firstVisibleItemIndex) {
        // Keyed on the first visible index, so this runs each time a different item reaches the
        // top of the list.
        if (isDataLoaded && verses.isNotEmpty()) {
            val currentIndex = listState.firstVisibleItemIndex

            // Check if index is within the verse list range
            if (currentIndex < verses.size) {
                val currentVerse = verses[currentIndex]

                // Only proceed if we haven't already handled this specific index
                if (currentIndex != lastVisibleIndex.intValue) {

                    // FIRE HAPTIC: Only if this is not the very first item loaded
                    if (lastVisibleIndex.intValue != -1) {
                        // Suppose the last handled item was chapter 2 and index 42 is in chapter
                        // 3: that gives LongPress. Moving from 42 to 43 within chapter 3 gives
                        // TextHandleMove. The comparison is always with the last handled item, so
                        // skipped indices never buzz.
                        if (currentVerse.chapter != lastVisibleChapter.intValue && lastVisibleChapter.intValue != -1) {
                            // BIG NOTCH: Entering a new Chapter
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        } else {
                            // NORMAL NOTCH: Moving between verses
                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        }
                    }

                    // Update our trackers for the next notch check
                    lastVisibleIndex.intValue = currentIndex
                    lastVisibleChapter.intValue = currentVerse.chapter
                }
            }
        }
    }

    // COMBINED AUTO-HIDE & ANIMATION LOGIC
    val isScrolling by remember { derivedStateOf { listState.isScrollInProgress } }
    // This is separate from isScrolling so the bar can linger after scrolling ends.
    var showScrollBar by remember { mutableStateOf(false) }

    // When scrolling stops, the bar stays visible for 1.5 s. If scrolling resumes, the effect
    // restarts and cancels the pending delay, so the bar is not hidden mid-scroll.
    LaunchedEffect(isScrolling) {
        if (isScrolling) {
            showScrollBar = true
        } else {
            delay(1500)
            showScrollBar = false
        }
    }

    // Fade-out animation logic
    val scrollBarAlpha = animateFloatAsState(
        targetValue = if (!showScrollBar) 0f else 1f,
        animationSpec = tween(500),
        label = "ScrollBarAlpha"
    )

    // PERSISTENCE: Save when stopped
    LaunchedEffect(isScrolling) {
        // Saves once each time scrolling stops, not for every item passed.
        if (!isScrolling && isDataLoaded && verses.isNotEmpty()) {
            val topIndex = listState.firstVisibleItemIndex

            // Stores the top visible index for this book, which the load effect reads back on the
            // next visit.
            scrollPositionStore.saveScrollPosition(book, topIndex)
        }
    }

    Scaffold(
        topBar = { GospelTopBar(book, bookColor, navController, { showJumpDialog = true }) }
    ) { padding ->
        GospelScreenBody(scope, listState, versesState, scrollBarAlpha)(padding)
    }

    if (showJumpDialog) {
        JumpToVerseDialog(
            verses = verses,
            onDismiss = { showJumpDialog = false },
            onJump = { chapter, verse ->
                val index = verses.indexOfFirst { it.chapter == chapter && it.verse == verse }
                if (index != -1) {
                    // scrollToItem suspends, so it is launched in the screen's remembered scope,
                    // because onJump is a plain callback.
                    scope.launch { listState.scrollToItem(index) }
                }
            }
        )
    }
}

@Composable
private fun GospelTopBar(
    book: String,
    bookColor: Color,
    navController: NavController,
    onJump: () -> Unit
) {
    TopAppBar(
        title = { Text(book, color = bookColor, fontWeight = FontWeight.Bold) },
        navigationIcon = { BackNavigationIcon(navController)() },
        actions = {
            IconButton(onClick = onJump) {
                Icon(Icons.Default.KeyboardArrowDown, contentDescription = "Jump to Verse", tint = Color.White)
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Black)
    )
}

@Composable
private fun JumpToVerseDialog(
    verses: List<Verse>,
    onDismiss: () -> Unit,
    onJump: (Int, Int) -> Unit
) {
    // Recomputed only when the verse list changes. Duplicates are removed and the result sorted,
    // so verses in chapters [1,1,2,1] give [1,2].
    val chapters = remember(verses) { verses.map { it.chapter }.distinct().sorted() }

    // Falls back to chapter 1 when there are no verses.
    var selectedChapter by remember { mutableIntStateOf(chapters.firstOrNull() ?: 1) }

    val availableVerses = remember(selectedChapter, verses) {
        verses.filter { it.chapter == selectedChapter }
            .map { it.verse }
            .distinct()
            .sorted()
    }

    // Keyed on selectedChapter, so picking a new chapter resets the verse to the lowest verse
    // number in that chapter.
    var selectedVerse by remember(selectedChapter) { mutableIntStateOf(availableVerses.firstOrNull() ?: 1) }

    var chapterExpanded by remember { mutableStateOf(false) }
    var verseExpanded by remember { mutableStateOf(false) }

    // Jump calls onJump before onDismiss, so the current selection is reported before the dialog
    // leaves composition.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Color(0xFF1A1A1A),
        confirmButton = {
            Button(
                onClick = {
                    onJump(selectedChapter, selectedVerse)
                    onDismiss()
                },
                colors = ButtonDefaults.buttonColors(containerColor = bloodRed)
            ) { Text("Jump") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("Jump to Verse") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Items are strings built from Int values, so the toInt in onItemSelect always
                // parses them back.
                DropdownSelector(
                    label = "Chapter",
                    value = selectedChapter.toString(),
                    expanded = chapterExpanded,
                    onExpandedChange = { chapterExpanded = it },
                    items = chapters.map { it.toString() },
                    onItemSelect = { selectedChapter = it.toInt() }
                )

                DropdownSelector(
                    label = "Verse",
                    value = selectedVerse.toString(),
                    expanded = verseExpanded,
                    onExpandedChange = { verseExpanded = it },
                    items = availableVerses.map { it.toString() },
                    onItemSelect = { selectedVerse = it.toInt() }
                )
            }
        }
    )
}

@Composable
private fun DropdownSelector(
    label: String,
    value: String,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    items: List<String>,
    onItemSelect: (String) -> Unit
) {
    // The Box anchors the DropdownMenu to the card, so the menu opens over the selector that was
    // tapped.
    Box(contentAlignment = Alignment.TopStart) {
        OutlinedCard(
            onClick = { onExpandedChange(true) },
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.outlinedCardColors(containerColor = Color.DarkGray)
        ) {
            Row(
                modifier = Modifier.padding(16.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("$label: $value", color = Color.White)
                Icon(Icons.Default.KeyboardArrowDown, contentDescription = null, tint = Color.Gray)
            }
        }

        // Height is capped at 300dp so a long verse list scrolls inside the menu instead of
        // growing past the screen.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { onExpandedChange(false) },
            modifier = Modifier
                .fillMaxWidth(0.7f)
                .heightIn(max = 300.dp)
        ) {
            // Each pick reports the item and then closes the menu through the caller, which owns
            // the expanded flag.
            items.forEach { item ->
                DropdownMenuItem(
                    text = { Text(item) },
                    onClick = {
                        onItemSelect(item)
                        onExpandedChange(false)
                    }
                )
            }
        }
    }
}
