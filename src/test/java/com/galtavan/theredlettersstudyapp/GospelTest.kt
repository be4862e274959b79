/*
 * Drives a book's reading screen through the launched app. Each test opens a book from its home
 * button and waits until a verse reference with a colon appears. It then checks the red-letter
 * styling, the jump dialog, the saved reading position, the scrollbar, the points timer and the
 * haptic notches. Verses are found by their reference followed by two spaces, so "4:1  " does not
 * also match 4:17. Timing tests move the test clock instead of sleeping, and points are read
 * through the shared property, which waits for earlier writes.
 */
package com.galtavan.theredlettersstudyapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.HapticFeedbackConstants
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.galtavan.theredlettersstudyapp.data.DataRepository
import com.galtavan.theredlettersstudyapp.data.ScrollPositionDataStore
import com.galtavan.theredlettersstudyapp.data.red
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GospelTest : AppTest() {
    private fun open(book: String) {
        app.onNodeWithText("View $book Gospel").performClick()
        waitForText(":", substring = true) // the verses have loaded
    }

    /**
     * The lazy list composes only items in or near view, so a verse scrolled above the top no
     * longer has a node and reads false.
     */
    private fun isShown(reference: String) =
        app.onAllNodesWithText("$reference  ", substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Walks the dialog in its fixed order: chapter, then verse, then Jump. Each pick taps a bare
     * number, and onNodeWithText fails if that number is not the single match on screen.
     * waitForIdle lets the scroll settle before callers check what is shown.
     */
    private fun jumpTo(chapter: Int, verse: Int) {
        app.onNodeWithContentDescription("Jump to Verse").performClick()
        app.onNodeWithText("Chapter: ", substring = true).performClick()
        app.onNodeWithText("$chapter").performClick()
        app.onNodeWithText("Verse: ", substring = true).performClick()
        app.onNodeWithText("$verse").performClick()
        app.onNodeWithText("Jump").performClick()
        app.waitForIdle()
    }


    @Test
    fun showsTheBooksVersesWithRedLetters() {
        open("Matthew")
        app.onNodeWithText("Matthew").assertIsDisplayed()
        // The node text holds the reference prefix and the whole verse, while red() keeps only the
        // BloodRed span, from the opening curly quote to the closing one.
        val verse = app.onNodeWithText("4:17  ", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first()
        assertEquals("4:17  From that time, Jesus began to preach, and to say, “Repent! For the Kingdom of Heaven is near.”", verse.text)
        assertEquals("“Repent! For the Kingdom of Heaven is near.”", verse.red())
    }

    @Test
    fun jumpBringsTheChosenVerseToTheTopAndCancelStays() {
        open("Matthew")
        // Choosing chapter 5 and then cancelling must leave the list where it was, so 4:17 is
        // still shown.
        app.onNodeWithContentDescription("Jump to Verse").performClick()
        app.onNodeWithText("Chapter: 4").performClick()
        app.onNodeWithText("5").performClick()
        app.onNodeWithText("Cancel").performClick()
        assertEquals(true, isShown("4:17"))
        jumpTo(5, 4)
        // Jumping to 5:4 puts it at the top, so 5:3, one verse earlier, is no longer found.
        assertEquals(listOf(false, true), listOf(isShown("5:3"), isShown("5:4")))
    }

    @Test
    fun readingPositionIsSavedWhenScrollingStopsAndRestored() {
        val store = ScrollPositionDataStore(context)
        runBlocking { store.saveScrollPosition("Mark", 99) } // beyond the list: ignored
        open("Mark")
        // Mark opens at its start because the stored index of 99 is not used.
        assertEquals(true, isShown("1:14"))
        app.onNodeWithContentDescription("Back").performClick()
        open("Matthew")
        app.onRoot().performTouchInput { swipeUp() }
        // The position is stored under "Matthew" and read back as "matthew", so the key ignores
        // case. The loop polls until the scroll has stopped and a nonzero index has been written.
        app.waitUntil(5_000) { runBlocking { store.getScrollPosition("matthew").first() } > 0 }
        val saved = runBlocking { store.getScrollPosition("Matthew").first() }
        app.onNodeWithContentDescription("Back").performClick()
        app.onNodeWithText("View Matthew Gospel").performClick()
        // The saved value is an index into the loaded verse list, so the expected top verse comes
        // from the same list the screen loads. With 4:17 gone, the list did not reopen at its
        // start.
        val verses = runBlocking { DataRepository(context).loadGospel("Matthew") }
        waitForText("${verses[saved].chapter}:${verses[saved].verse}  ", substring = true)
        assertEquals(false, isShown("4:17"))
    }

    @Test
    fun scrollbarTapAndDragScrollTheListInProportion() {
        open("Matthew")
        // A tap at 95% of the height scrolls to about that fraction of the list, past 4:17 to
        // 5:16, and a drag back up to 5% returns near the start.
        onScrollbar(0.95f)
        app.waitForIdle()
        assertEquals(listOf(false, true), listOf(isShown("4:17"), isShown("5:16")))
        onScrollbar(0.95f, 0.05f)
        app.waitForIdle()
        assertEquals(true, isShown("4:17"))
    }

    @Test
    fun readingEarnsTenPointsPerFiveSecondsOfModerateMoves() {
        open("Matthew")
        // The screen's timer runs on the test clock, so five seconds pass at once.
        app.mainClock.advanceTimeBy(5_000)
        assertEquals(0L, points) // stayed
        jumpTo(5, 5) // 9 verses down: too far
        app.mainClock.advanceTimeBy(5_000)
        assertEquals(0L, points)
        jumpTo(5, 1) // 5 verses back
        app.mainClock.advanceTimeBy(5_000)
        assertEquals(10L, points)
    }

    @Test
    fun notchesForNewVersesAndChaptersButNotForTheRestoredPosition() {
        // The stored index 3 makes the screen open part way down, and that restore must give no
        // notch.
        runBlocking { ScrollPositionDataStore(context).saveScrollPosition("Matthew", 3) }
        open("Matthew")
        // The feedback is read from the first child of the content frame's child, where each
        // assertion expects it to land.
        val view = (app.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0)
        // -1 is what the shadow reports when no feedback has been performed.
        assertEquals(-1, shadowOf(view).lastHapticFeedbackPerformed())
        jumpTo(5, 1)
        // Reaching 5:1 enters a new chapter and gives LONG_PRESS. Moving within chapter 5 to 5:4
        // gives TEXT_HANDLE_MOVE.
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(view).lastHapticFeedbackPerformed())
        jumpTo(5, 4)
        assertEquals(HapticFeedbackConstants.TEXT_HANDLE_MOVE, shadowOf(view).lastHapticFeedbackPerformed())
    }

    /** Whether the red scrollbar thumb is drawn in the strip at the right edge. */
    private fun thumbShown(): Boolean {
        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The decor view is drawn into an offscreen bitmap on the UI thread.
        app.runOnUiThread { view.draw(Canvas(bitmap)) }
        // The thumb is 12 dp wide, centred 20 dp from the edge; the verses end 16 dp from it.
        val x = view.width - (15 * view.resources.displayMetrics.density).toInt()
        // A pixel counts as thumb when its red is over 100 and its green is under 60. The white
        // text and black background fail that test, and one such pixel anywhere in the column is
        // enough.
        return (0 until view.height).any { y -> bitmap.getPixel(x, y).let { Color.red(it) > 100 && Color.green(it) < 60 } }
    }

    @Test
    fun scrollbarShowsWhileScrollingAndFadesAfter() {
        open("Matthew")
        assertEquals(false, thumbShown())
        // With the clock frozen, the finger holds still mid-drag. The thumb is hidden at rest,
        // shows 600 ms into the drag, still shows 1 s after lifting, and is gone 2.5 s after
        // lifting.
        app.mainClock.autoAdvance = false
        app.onRoot().performTouchInput { down(center); moveBy(Offset(0f, -height / 4f)) }
        app.mainClock.advanceTimeBy(600)
        assertEquals(true, thumbShown())
        app.onRoot().performTouchInput { up() }
        app.mainClock.advanceTimeBy(1_000)
        assertEquals(true, thumbShown())
        app.mainClock.advanceTimeBy(1_500)
        assertEquals(false, thumbShown())
    }
}
