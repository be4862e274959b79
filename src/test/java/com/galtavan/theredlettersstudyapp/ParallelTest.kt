/*
 * Checks the parallel reader, whose pages each hold a section's four book cards. The tests cover
 * swiping, the progress bar under the top bar, and the jump dialog that opens the first section
 * holding a chosen verse. They also cover the ten-second points rule, an unreadable data file and
 * one page composed on its own. The page shown is found from Matthew's first verse on each of the
 * three pages, counting only nodes that have on-screen bounds.
 */
package com.galtavan.theredlettersstudyapp

import androidx.activity.compose.setContent
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeLeft
import androidx.navigation.compose.rememberNavController
import com.galtavan.theredlettersstudyapp.data.DataRepository
import com.galtavan.theredlettersstudyapp.data.ParallelSection
import com.galtavan.theredlettersstudyapp.data.StudyProgressDataStore
import com.galtavan.theredlettersstudyapp.data.Verse
import com.galtavan.theredlettersstudyapp.ui.screens.ParallelPage
import com.galtavan.theredlettersstudyapp.ui.screens.ParallelScreen
import org.junit.Assert.assertEquals
import org.junit.Test

class ParallelTest : AppTest() {
    // Matthew's first verse on each page
    private val pages = listOf("17 From that time", "18 Walking by", "3 “Blessed are the poor in spirit, for theirs")

    private fun open() {
        // The capitalised card heading appears only once sections have loaded.
        app.onNodeWithText("Comparative Parallel Reader").performClick()
        waitForText("MATTHEW")
    }

    /** The page on screen, from 1 (the bounds of the pages off screen are clipped away). */
    private fun page() = 1 + pages.indexOfFirst { text ->
        app.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().any { !it.boundsInRoot.isEmpty }
    }

    /** Taps or drags on the progress bar under the top bar, at fractions of its width. */
    private fun onBar(from: Float, to: Float = from) = app.onRoot().performTouchInput {
        // Both ends of a drag share this height, so the finger moves only along the bar.
        val y = (64 + 6) * density
        if (from == to) click(Offset(width * from, y)) else swipe(Offset(width * from, y), Offset(width * to, y))
    }

    @Test
    fun pagesShowFourCardsOfVersesAndSwipe() {
        open()
        // Page 1 shows all four card headings and Mark's verse 15. John's card, with no verse in
        // this section, shows dashes instead.
        for (card in listOf("MATTHEW", "MARK", "LUKE", "JOHN")) app.onNodeWithText(card).assertExists()
        app.onNodeWithText("15 and saying, “The time is fulfilled", substring = true).assertExists()
        app.onNodeWithText("---").assertExists() // John has no verse in section 1
        // A left swipe moves to page 2, where a verse 43 appears.
        app.onRoot().performTouchInput { swipeLeft() }
        app.waitForIdle()
        assertEquals(2, page())
        app.onNodeWithText("43 On the next day", substring = true).assertExists()
    }

    @Test
    fun progressBarTapJumpsAndDragScrubs() {
        open()
        // A tap at 99% of the width jumps to the last of the three pages, and a drag from there to
        // the middle lands on page 2.
        onBar(0.99f)
        assertEquals(3, page())
        onBar(0.99f, 0.5f)
        assertEquals(2, page())
    }

    @Test
    fun jumpOpensTheFirstSectionHoldingTheVerseAndCancelStays() {
        open()
        app.onNodeWithContentDescription("Jump").performClick()
        // Choosing Mark sets the verse field to 14. Changing to chapter 2 replaces that verse,
        // which is why "Verse: 14" is gone.
        app.onNodeWithText("Book: Matthew").performClick()
        app.onNodeWithText("Mark").performClick()
        app.onNodeWithText("Chapter: 1").performClick()
        for (chapter in listOf("1", "2")) app.onNodeWithText(chapter).assertExists()
        app.onNodeWithText("2").performClick()
        app.onNodeWithText("Verse: 14").assertDoesNotExist()
        app.onNodeWithText("Cancel").performClick()
        // Cancel keeps page 1, and the reopened dialog starts on Matthew again.
        assertEquals(1, page())
        app.onNodeWithContentDescription("Jump").performClick()
        app.onNodeWithText("Book: Matthew").performClick()
        app.onNodeWithText("Mark").performClick()
        app.onNodeWithText("Verse: 14").performClick()
        app.onNodeWithText("16").performClick()
        app.onNodeWithText("Jump").performClick()
        app.waitForIdle()
        // Mark 1:16 first appears in section 2, so the jump opens page 2.
        assertEquals(2, page())
    }

    @Test
    fun fifteenPointsOnceAPageStaysTenSeconds() {
        open()
        // Page 1 gets 9 s, then page 2 gets 9 s, which earns nothing, so swiping restarts the
        // count. One more second on page 2 gives 15.
        app.mainClock.advanceTimeBy(9_000)
        app.onRoot().performTouchInput { swipeLeft() }
        app.waitForIdle()
        app.mainClock.advanceTimeBy(9_000)
        assertEquals(0L, points) // neither page stayed 10 s
        app.mainClock.advanceTimeBy(1_000)
        assertEquals(15L, points)
    }

    @Test
    fun unreadableParallelsKeepTheSpinner() {
        // With no readable assets, the screen stays on its indeterminate spinner and its title
        // never appears.
        app.runOnUiThread {
            app.activity.setContent {
                ParallelScreen(DataRepository(noAssets), StudyProgressDataStore(context), rememberNavController())
            }
        }
        app.waitForIdle()
        app.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        app.onNodeWithText("Parallels").assertDoesNotExist()
    }

    @Test
    fun parallelPageShowsPlaceMarkAndTheBooksThatHaveVerses() {
        // Mark and Luke have no verses in this section, and John's verse carries the speaking
        // flag.
        val section = ParallelSection("Section 9", matthew = listOf(Verse(1, 1, "A")), john = listOf(Verse(2, 3, "“B”", true)))
        app.runOnUiThread {
            app.activity.setContent {
                val sections = remember { mutableStateOf(listOf(section)) }
                HorizontalPager(rememberPagerState { 1 }) { ParallelPage(it, sections) }
            }
        }
        // The page is composed alone from the held state. Its texts are expected to be only the
        // place mark and the two books with verses, in card order, each verse with its
        // chapter:verse prefix.
        assertEquals(listOf("Section 9", "MATTHEW", "1:1  A", "JOHN", "2:3  “B”"), texts().map { it.text })
    }
}
