/*
 * Checks that with empty stores the app opens on the home screen, showing its title and the Bronze
 * tier.
 */
package com.galtavan.theredlettersstudyapp

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun opensOnHomeWithBronzeLevel() {
        app.onNodeWithText("The Red Letters").assertIsDisplayed()
        app.onNodeWithText("Bronze Study Level").assertIsDisplayed()
    }
}
