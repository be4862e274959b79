package com.galtavan.theredlettersstudyapp

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.galtavan.theredlettersstudyapp.data.dataStore
import com.galtavan.theredlettersstudyapp.data.studyDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

val context: Context get() = ApplicationProvider.getApplicationContext()

/** The preference stores live once per process: each test starts them empty. */
class EmptyStores : ExternalResource() {
    override fun before() = runBlocking<Unit> {
        context.studyDataStore.edit { it.clear() }
        context.dataStore.edit { it.clear() }
    }
}

/**
 * Launches MainActivity as the app starts, on empty stores; the screens' tests build on it. Native
 * graphics measure text as a device does, so the lists are as long as on a phone.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    @get:Rule(order = 0)
    val emptyStores = EmptyStores()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    fun waitForText(text: String, substring: Boolean = false) =
        app.waitUntil(5_000) { app.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
}
