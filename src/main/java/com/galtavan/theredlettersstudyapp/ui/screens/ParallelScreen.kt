/*
 * Loads the parallel gospel sections from the repository, shows a spinner until they arrive, and
 * then pages through them one section per page, with four stacked gospel tracks on each page. A
 * thin bar above the pager shows the current position, and dragging or tapping on it moves the
 * pager. A search action opens a dialog that offers only the book, chapter and verse values found
 * in the loaded sections, then scrolls to the first section holding that verse. One pager state is
 * shared by swipes, the bar gestures and the dialog's jump callback. Its current page also keys
 * the timer that awards study points.
 */
package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtavan.theredlettersstudyapp.data.DataRepository
import com.galtavan.theredlettersstudyapp.data.ParallelSection
import com.galtavan.theredlettersstudyapp.data.StudyProgressDataStore
import com.galtavan.theredlettersstudyapp.data.Verse
import com.galtavan.theredlettersstudyapp.ui.theme.BloodRed
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.math.roundToInt

@Composable
fun ParallelScreen(
    repository: DataRepository,
    studyDataStore: StudyProgressDataStore,
    navController: NavController
) {
    var sections by remember { mutableStateOf<List<ParallelSection>>(emptyList()) }
    val scope = rememberCoroutineScope()
    var showJumpDialog by remember { mutableStateOf(false) }
    
    // Runs once when the screen enters composition. If the repository returns an empty list, the
    // spinner below stays on screen, because the rest of the screen needs at least one section.
    LaunchedEffect(Unit) { sections = repository.loadParallels() }
    
    if (sections.isEmpty()) {
        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = BloodRed)
        }
        // This early return means the pager state, the points timer and the Scaffold are only
        // composed once sections is non-empty. That keeps the later divisions by sections.size,
        // and the page indexing, away from an empty list.
        return
    }
    
    // The page count lambda reads sections.size, so the pager follows the loaded list rather than
    // a fixed number.
    val pagerState = rememberPagerState { sections.size }
    
    // Study Points: 15 once a page has stayed on screen for 10 seconds
    LaunchedEffect(pagerState.currentPage) {
        if (sections.isEmpty()) return@LaunchedEffect
        // The effect is keyed on currentPage, so every page change cancels the pending delay and
        // starts a new one. Points are only added after ten uninterrupted seconds on one page.
        // Leaving a page and later returning to it starts a fresh timer, so the same page can earn
        // points again.
        delay(10_000L)
        studyDataStore.addPoints(15L)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Parallels", color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                actions = {
                    IconButton(onClick = { showJumpDialog = true }) {
                        Icon(Icons.Default.Search, contentDescription = "Jump", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Black,
                )
            )
        },
        containerColor = Color.Black
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(Color.Black)
        ) {
            // Progress Bar
            var barWidth by remember { mutableIntStateOf(0) }
            // Captured here so the marker offset below can convert between pixels and dp.
            val density = LocalDensity.current

            // The fill inside this bar has a width fraction of (currentPage + 1) / sections.size.
            // With 4 sections, the first page already shows a quarter filled and the last page
            // fills the whole bar. Both pointerInput blocks are keyed on sections.size, so their
            // gesture handlers restart if the count changes.
            Box(
                modifier = Modifier
                .fillMaxWidth()
                .height(12.dp)
                .background(BloodRed.copy(alpha = 0.05f))
                .onSizeChanged { barWidth = it.width }
                .pointerInput(sections.size) {
                    // Dragging along the bar scrubs through the sections
                    detectHorizontalDragGestures { change, _ ->
                        change.consume()
                        // Here size.width is the bar's own width in pixels, and the clamp maps
                        // drags past either end to the first or last section. For example, with 10
                        // sections, a finger at 45% of the width gives 0.45 * 9 = 4.05, which
                        // rounds to page 4.
                        val fraction = (change.position.x / size.width).coerceIn(0f, 1f)
                        val target = (fraction * (sections.size - 1)).roundToInt()
                        // The jump is not animated, so the pager keeps up with the finger. Each
                        // drag event launches its own scroll coroutine.
                        scope.launch { pagerState.scrollToPage(target) }
                    }
                }
                .pointerInput(sections.size) {
                    // Tapping the bar jumps to the matching section
                    detectTapGestures { offset ->
                        val fraction = (offset.x / size.width).coerceIn(0f, 1f)
                        val target = (fraction * (sections.size - 1)).roundToInt()
                        // A tap uses the same mapping as a drag but animates the scroll, since it
                        // is a single jump.
                        scope.launch { pagerState.animateScrollToPage(target) }
                    }
                },
                contentAlignment = Alignment.TopStart
            ) {
                // Progress Fill
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth((pagerState.currentPage + 1).toFloat() / sections.size)
                        .background(BloodRed.copy(alpha = 0.4f))
                )
                
                // Current Pos Marker (Vertical)
                if (barWidth > 0) {
                    // barWidth stays 0 until onSizeChanged first reports a size, so the marker is
                    // skipped before the bar has been measured.
                    val thumbWidth = 4.dp
                    // The marker travels from 0 to barWidth minus its own width, so on the last
                    // page it sits flush at the right edge. For example, a bar 1000 px wide at
                    // density 2 gives a thumb of 8 px; with 5 sections on page 2, 2 / 4 * 992 =
                    // 496 px, which is 248 dp. The coerceAtLeast(1) prevents a zero divisor when
                    // there is a single section, which pins the marker at 0.
                    val thumbOffset = with(density) {
                        (pagerState.currentPage.toFloat() / (sections.size - 1).coerceAtLeast(1) * (barWidth - thumbWidth.toPx())).toDp()
                    }
                    Box(
                        modifier = Modifier
                            .offset(x = thumbOffset)
                            .width(thumbWidth)
                            .fillMaxHeight()
                            .background(BloodRed)
                    )
                }
            }

            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 12.dp),
                pageSpacing = 12.dp,
                verticalAlignment = Alignment.Top
            ) { page ->
                val section = sections[page]
                // Each of the four tracks gets weight 1f, so they share the page height equally
                // whatever their verse counts.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // weight comes from ColumnScope, so the modifier is built here and handed to
                    // GospelTrack as a parameter.
                    GospelTrack("Matthew", section.matthew, BloodRed, Modifier.weight(1f))
                    GospelTrack("Mark", section.mark, BloodRed, Modifier.weight(1f))
                    GospelTrack("Luke", section.luke, BloodRed, Modifier.weight(1f))
                    GospelTrack("John", section.john, BloodRed, Modifier.weight(1f))
                }
            }
        }
    }

    if (showJumpDialog) {
        JumpToParallelVerseDialog(
            sections = sections,
            onDismiss = { showJumpDialog = false },
            onJump = { index ->
                scope.launch {
                    pagerState.animateScrollToPage(index)
                }
            }
        )
    }
}

@Composable
private fun GospelTrack(book: String, verses: List<Verse>, gospelColor: Color, modifier: Modifier = Modifier) {
    // The caller's modifier, which carries the weight, is applied before fillMaxWidth, so the card
    // takes its share of the column height.
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(alpha = 0.15f)),
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, gospelColor.copy(alpha = 0.3f))
    ) {
        Column(Modifier.padding(12.dp).fillMaxSize()) {
            Text(
                text = book.uppercase(),
                color = gospelColor,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.labelLarge.copy(letterSpacing = 1.2.sp)
            )
            Spacer(Modifier.height(4.dp))
            
            // A gospel with no verses in this section shows a faint centred placeholder instead of
            // an empty list.
            if (verses.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("---", color = Color.Gray.copy(alpha = 0.3f), fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodySmall)
                }
            } else {
                // Each track scrolls independently vertically
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 4.dp)
                ) {
                    // Each verse is shown as its verse number followed by its text. The LazyColumn
                    // scrolls within the card's fixed share of the height, separately from the
                    // other tracks.
                    items(verses) { verse ->
                        Text(
                            text = "${verse.verse} ${verse.text}",
                            color = Color.White,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun JumpToParallelVerseDialog(
    sections: List<ParallelSection>,
    onDismiss: () -> Unit,
    onJump: (Int) -> Unit
) {
    // The when blocks below match these names in lower case. Any other string yields an empty
    // verse list.
    val books = listOf("Matthew", "Mark", "Luke", "John")
    var selectedBook by remember { mutableStateOf("Matthew") }
    
    // Gathers the chosen book's verses across all sections and keeps each chapter number once, in
    // ascending order. For example, verses in chapters 2, 1, 2 give [1, 2].
    val chapters = remember(selectedBook, sections) { 
        sections.flatMap { section ->
            when (selectedBook.lowercase(Locale.ROOT)) {
                "matthew" -> section.matthew
                "mark" -> section.mark
                "luke" -> section.luke
                "john" -> section.john
                else -> emptyList()
            }
        }.map { it.chapter }.distinct().sorted() 
    }
    // Keyed on chapters, so picking another book resets the chapter to that book's first chapter.
    // It falls back to 1 when the book has no verses.
    var selectedChapter by remember(selectedBook, chapters) { 
        mutableIntStateOf(chapters.firstOrNull() ?: 1) 
    }
    
    // Uses the same book lookup, narrowed to the selected chapter, and yields the distinct verse
    // numbers in order.
    val verses = remember(selectedBook, selectedChapter, sections) { 
        sections.flatMap { section ->
            when (selectedBook.lowercase(Locale.ROOT)) {
                "matthew" -> section.matthew
                "mark" -> section.mark
                "luke" -> section.luke
                "john" -> section.john
                else -> emptyList()
            }
        }
            .filter { it.chapter == selectedChapter }
            .map { it.verse }
            .distinct()
            .sorted() 
    }
    // Keyed on the verse list, so any change of book or chapter resets the verse to the first one
    // available.
    var selectedVerse by remember(selectedBook, selectedChapter, verses) { 
        mutableIntStateOf(verses.firstOrNull() ?: 1) 
    }

    // Each dropdown has its own expansion flag, held here and passed down, because
    // DropdownSelector keeps no state of its own.
    var bookExpanded by remember { mutableStateOf(false) }
    var chapterExpanded by remember { mutableStateOf(false) }
    var verseExpanded by remember { mutableStateOf(false) }

    // indexOfFirst returns -1 when no section holds the chosen chapter and verse. In that case the
    // dialog only closes. When a verse appears in several sections, the earliest section is the
    // one jumped to.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                // Find the first section that contains the selected passage
                val index = sections.indexOfFirst { section ->
                    val bookVerses = when (selectedBook.lowercase(Locale.ROOT)) {
                        "matthew" -> section.matthew
                        "mark" -> section.mark
                        "luke" -> section.luke
                        "john" -> section.john
                        else -> emptyList()
                    }
                    // A section matches only when the same verse in the selected book has both the
                    // selected chapter and the selected verse number.
                    bookVerses.any { it.chapter == selectedChapter && it.verse == selectedVerse }
                }
                if (index >= 0) onJump(index)
                onDismiss()
            }) { Text("Jump", color = BloodRed) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel", color = Color.Gray) } },
        title = { Text("Jump to Parallel", color = Color.White, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Changing the book changes the remember keys above, so the chapter and verse
                // lists and their selections are rebuilt.
                DropdownSelector("Book", selectedBook, bookExpanded, { bookExpanded = it }, books) { selectedBook = it }
                // Each item string comes from an Int in chapters, so parsing it back with toInt
                // succeeds. The verse selector below relies on the same round trip.
                DropdownSelector("Chapter", selectedChapter.toString(), chapterExpanded, { chapterExpanded = it }, chapters.map { it.toString() }) { selectedChapter = it.toInt() }
                DropdownSelector("Verse", selectedVerse.toString(), verseExpanded, { verseExpanded = it }, verses.map { it.toString() }) { selectedVerse = it.toInt() }
            }
        },
        containerColor = Color(0xFF1A1A1A)
    )
}

/**
 * Shows a labelled card that opens a menu of string items. The caller owns the expanded flag and
 * the selected value, and receives changes through the two callbacks.
 */
@Composable
private fun DropdownSelector(
    label: String,
    value: String,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    items: List<String>,
    onItemSelect: (String) -> Unit
) {
    // The Box gives the DropdownMenu a parent to anchor to, so the menu opens from the card's
    // position.
    Box(contentAlignment = Alignment.TopStart) {
        OutlinedCard(
            onClick = { onExpandedChange(true) },
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.outlinedCardColors(containerColor = Color.DarkGray)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("$label: $value", color = Color.White)
                Icon(Icons.Default.KeyboardArrowDown, null, tint = Color.Gray)
            }
        }
        
        // The menu is limited to 70% of the width and 300 dp of height, so long chapter or verse
        // lists do not fill the dialog.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { onExpandedChange(false) },
            modifier = Modifier.fillMaxWidth(0.7f).heightIn(max = 300.dp) // Constrain width and height
        ) {
            // Choosing an item first reports the value and then closes the menu through the
            // caller's flag.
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
