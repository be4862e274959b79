/*
 * Checks the home screen: the tier label at each tier's boundary of stored points, and that each
 * home button opens its screen and Back returns home.
 */
package com.galtavan.theredlettersstudyapp

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.galtavan.theredlettersstudyapp.data.StudyProgressDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test

class HomeTest : AppTest() {
    @Test
    fun levelFollowsStoredPointsByTier() {
        val store = StudyProgressDataStore(context)
        val tiers = listOf(
            999L to "Bronze", 1_000L to "Silver", 10_000L to "Gold",
            100_000L to "White", 1_234_567L to "Master",
        )
        for ((points, label) in tiers) {
            // Adding the difference from the current total makes the stored points equal each
            // listed value. 999 is one short of Silver, and 1,000 reaches it.
            runBlocking { store.addPoints(points - store.studyPoints.first()) }
            waitForText("$label Study Level")
        }
        // The last total is shown with grouping commas.
        app.onNodeWithText("1,234,567 pts").assertExists()
    }

    @Test
    fun eachButtonOpensItsScreenAndBackReturnsHome() {
        val screens = listOf(
            "View The Other Three in One" to "The Harmony of the Four Gospels",
            "View Matthew Gospel" to "Matthew",
            "View Mark Gospel" to "Mark",
            "View Luke Gospel" to "Luke",
            "View John Gospel" to "John",
            "Comparative Parallel Reader" to "Parallels",
        )
        for ((button, title) in screens) {
            app.onNodeWithText(button).performClick()
            waitForText(title)
            app.onNodeWithContentDescription("Back").performClick()
            // Waiting for the button again confirms home is back before the next tap.
            waitForText(button)
        }
    }
}
