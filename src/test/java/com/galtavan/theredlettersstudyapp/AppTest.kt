package com.galtavan.theredlettersstudyapp

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import android.content.res.Resources
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.galtavan.theredlettersstudyapp.data.StudyProgressDataStore
import com.galtavan.theredlettersstudyapp.data.dataStore
import com.galtavan.theredlettersstudyapp.data.studyDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

val context: Context get() = ApplicationProvider.getApplicationContext()

/** The app's context with no asset of the app's: every data file is unreadable. */
val noAssets: Context get() = object : ContextWrapper(context) {
    override fun getAssets(): AssetManager = Resources.getSystem().assets
}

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

    /** The stored points, once the writes already asked for have landed (DataStore writes in order). */
    val points: Long
        get() = runBlocking {
            StudyProgressDataStore(context).run { addPoints(0); studyPoints.first() }
        }

    fun waitForText(text: String, substring: Boolean = false) =
        app.waitUntil(5_000) { app.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Taps the scrollbar strip at the right edge at a fraction of the height, or drags it between two. */
    fun onScrollbar(from: Float, to: Float = from) = app.onRoot().performTouchInput {
        val x = width - 20f * density
        if (from == to) click(Offset(x, height * from)) else swipe(Offset(x, height * from), Offset(x, height * to))
    }

    /** The texts on screen outside pop-ups, top to bottom (a list's items kept for reuse have no size). */
    fun texts(): List<AnnotatedString> =
        app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text) and !hasAnyAncestor(isPopup()))
            .fetchSemanticsNodes().filter { !it.boundsInRoot.isEmpty }.sortedBy { it.boundsInRoot.top }
            .map { it.config[SemanticsProperties.Text].first() }
}
