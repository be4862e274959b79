/*
 * Checks the harmony screen through the launched app: the order of rows in a section, quote
 * colouring, the section jump dialog, the scrollbar, the points timer and an unreadable data file.
 * Texts are read top to bottom with the top bar's title dropped, so row 0 is the first visible
 * list row. Section titles appear both in the list and in the jump menu, so menu picks are matched
 * only inside the popup.
 */
package com.galtavan.theredlettersstudyapp

import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import com.galtavan.theredlettersstudyapp.data.DataRepository
import com.galtavan.theredlettersstudyapp.data.StudyProgressDataStore
import com.galtavan.theredlettersstudyapp.data.red
import com.galtavan.theredlettersstudyapp.ui.screens.HarmonyScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HarmonyTest : AppTest() {
    private fun open() {
        app.onNodeWithText("View The Other Three in One").performClick()
        waitForText("John the Baptizer")
    }

    /** The list's texts from the top, below the top bar's title. */
    private fun listTexts() = texts().drop(1).map { it.text }

    /**
     * The menu opens from the card showing the first section, so this works only while the dialog
     * still shows John the Baptizer. Asserting the dialog's title first makes a failed open stop
     * there.
     */
    private fun jumpTo(title: String) {
        app.onNodeWithContentDescription("Jump to Page or Event").performClick()
        app.onNodeWithText("Jump to Harmony Event").assertExists()
        app.onNode(hasText("John the Baptizer") and hasClickAction()).performClick() // the card shows the first section
        app.onNode(hasText(title) and hasAnyAncestor(isPopup())).performClick()
        app.onNodeWithText("Jump").performClick()
        app.waitForIdle()
    }


    @Test
    fun listShowsSectionsNarrativesEventsAndQuotes() {
        open()
        // The first seven rows fix the order within a section. Its title and narrative come before
        // its events, and each event's heading and narrative come before its references, with the
        // quotes last.
        assertEquals(
            listOf(
                "John the Baptizer",
                "John prepares the way of the Lord in the wilderness of Judea.",
                "The Jordan river",
                "John preaches repentance",
                "John baptizes in the Jordan and calls the people to turn back to God.",
                "References: Matthew 3:1-12, Mark 1:1-8, Luke 3:1-18",
                "John: “Repent, for the Kingdom of Heaven is at hand!”",
            ),
            listTexts().take(7),
        )
        // Only the speaker's words are BloodRed, and the "Jesus: " prefix that starts the text is
        // grey.
        val quote = texts().first { it.text.startsWith("Jesus: ") }
        assertEquals("“Allow it now, for this is the fitting way for us to fulfill all righteousness.”", quote.red())
        assertEquals(Color.Gray, quote.spanStyles.first { it.start == 0 }.item.color)
        // An event with no references has no references line.
        jumpTo("The First Disciples")
        val fishermen = listTexts().indexOf("The call of the fishermen")
        // Without a references line, the quote sits two rows below the event heading, straight
        // after its narrative.
        assertEquals("Jesus: “Come after me, and I will make you fishers for men.”", listTexts()[fishermen + 2])
    }

    @Test
    fun jumpBringsTheChosenSectionToTheTopAndCancelStays() {
        open()
        app.onNodeWithContentDescription("Jump to Page or Event").performClick()
        app.onNode(hasText("John the Baptizer") and hasClickAction()).performClick()
        // The menu lists all three sections. Choosing one and then cancelling keeps the first
        // section at the top.
        for (title in listOf("John the Baptizer", "The First Disciples", "The Sermon on the Mount")) {
            app.onNode(hasText(title) and hasAnyAncestor(isPopup())).assertExists()
        }
        app.onNode(hasText("The Sermon on the Mount") and hasAnyAncestor(isPopup())).performClick()
        app.onNodeWithText("Cancel").performClick()
        assertEquals("John the Baptizer", listTexts().first())
        jumpTo("The First Disciples")
        assertEquals("The First Disciples", listTexts().first())
    }

    @Test
    fun scrollbarTapAndDragScrollTheList() {
        open()
        onScrollbar(0.95f)
        app.waitForIdle()
        // A tap near the bottom reaches the end of the list, whose last row is a quote. A drag up
        // to 5% brings the first section back.
        assertEquals("Jesus: “You are the light of the world.”", listTexts().last())
        onScrollbar(0.95f, 0.05f)
        app.waitForIdle()
        assertEquals("John the Baptizer", listTexts().first())
    }

    @Test
    fun readingEarnsTenPointsPerFiveSecondsOfModerateMoves() {
        open()
        // Three five-second windows run in turn: no move, a move of more than 12 items, and a move
        // back to item 7. Only the last window earns, so the total is 10.
        app.mainClock.advanceTimeBy(5_000)
        assertEquals(0L, points) // stayed
        onScrollbar(0.95f)
        app.mainClock.advanceTimeBy(5_000) // to the end, over 12 items down: too far
        jumpTo("The First Disciples") // back to item 7
        app.mainClock.advanceTimeBy(5_000)
        assertEquals(10L, points)
    }

    @Test
    fun unreadableHarmonyFileLeavesAnEmptyListAndJumpDoesNothing() {
        // The screen is set directly over a repository that cannot read assets. A jump with
        // nothing loaded must neither fail nor add rows.
        app.runOnUiThread {
            app.activity.setContent {
                HarmonyScreen(DataRepository(noAssets), StudyProgressDataStore(context), rememberNavController())
            }
        }
        app.onNodeWithContentDescription("Jump to Page or Event").performClick()
        app.onNodeWithText("Jump").performClick()
        app.waitForIdle()
        assertTrue(listTexts().isEmpty())
    }
}
