/*
 * Tests the data layer with no UI. The repository's three loaders are run against the app's
 * bundled files and against a context with no readable assets. The two preference stores are also
 * checked, cleared before each test by the shared rule. Each loader call uses a fresh repository
 * over the app context.
 */
package com.galtavan.theredlettersstudyapp.data

import android.content.res.AssetManager
import com.galtavan.theredlettersstudyapp.EmptyStores
import com.galtavan.theredlettersstudyapp.context
import com.galtavan.theredlettersstudyapp.noAssets
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @get:Rule
    val emptyStores = EmptyStores()

    private val repository get() = DataRepository(context)

    @Test
    fun gospelKeepsOnlyVerseEntriesAndReadsMissingFlagAsFalse() = runBlocking {
        // Removing the 5 paragraph starts from 26 entries leaves 21. The split 5:3 still counts
        // twice, so this loader joins nothing and drops only entries without verse text.
        val verses = repository.loadGospel("Matthew")
        // matthew.json: 26 entries, 5 of them "paragraph start"; 5:3 stands in two entries.
        assertEquals(21, verses.size)
        assertTrue(verses.none { it.text.isEmpty() })
        // The first verse is 4:17 with its speaking flag set.
        assertEquals(Verse(4, 17, verses[0].text, true), verses[0])
        assertFalse(verses[1].isJesusSpeaking) // 4:18 has no flag
        assertEquals(2, verses.count { it.chapter == 5 && it.verse == 3 })
    }

    @Test
    fun harmonyLoadsItsSections() = runBlocking {
        val sections = repository.loadHarmony()
        assertEquals(listOf("John the Baptizer", "The First Disciples", "The Sermon on the Mount"), sections.map { it.title })
        assertEquals(listOf("Matthew 4:17", "Mark 1:14-15"), sections[1].events[0].references)
        assertTrue(sections[1].events[0].quotes[0].isJesusSpeaking)
    }

    @Test
    fun parallelsJoinSplitVersesAndDropReferencesNoBookHolds() = runBlocking {
        // Unlike the gospel loader, the parallels join the split 5:3 into one verse and keep its
        // speaking flag. A section's reference to a verse no book file holds leaves that book's
        // list empty.
        val sections = repository.loadParallels()
        assertEquals(listOf("Section 1", "Section 2", "Section 3"), sections.map { it.placeMark })
        val blessed = sections[2].matthew[0]
        assertEquals("“Blessed are the poor in spirit, for theirs is the Kingdom of Heaven.", blessed.text)
        assertTrue(blessed.isJesusSpeaking)
        assertTrue(sections[0].john.isEmpty())
        assertTrue(sections[2].luke.isEmpty()) // Luke 6:20 is not in luke.json
        // Mark's verses in section 2 come in order, 16 then 17.
        assertEquals(listOf(16, 17), sections[1].mark.map { it.verse })
    }

    @Test
    fun loadsCloseTheFilesTheyOpen() = runBlocking {
        // The asset manager counts its open assets; a stream left open keeps its count up.
        val openAssets = AssetManager::class.java.getDeclaredField("mNumRefs").apply { isAccessible = true }
        // The private count is read by reflection before and after all three loaders run, so any
        // loader leaving a stream open raises it.
        val before = openAssets.getInt(context.assets)
        repository.loadGospel("Mark")
        repository.loadHarmony()
        repository.loadParallels()
        assertEquals(before, openAssets.getInt(context.assets))
    }

    @Test
    fun unreadableFilesGiveEmptyHarmonyAndParallels() = runBlocking {
        // Without the app's files, both loaders return empty lists, and the test would fail if
        // either threw.
        assertTrue(DataRepository(noAssets).loadHarmony().isEmpty())
        assertTrue(DataRepository(noAssets).loadParallels().isEmpty())
    }

    @Test
    fun studyPointsAddUp() = runBlocking {
        val store = StudyProgressDataStore(context)
        assertEquals(0L, store.studyPoints.first())
        store.addPoints(10)
        store.addPoints(15)
        // 10 plus 15 gives 25, so addPoints adds to the stored total rather than replacing it.
        assertEquals(25L, store.studyPoints.first())
    }

    @Test
    fun scrollPositionIsKeptPerBookWhateverTheCase() = runBlocking {
        val store = ScrollPositionDataStore(context)
        // A book never saved reads 0. A position saved as "John" is read back as "john", and Mark
        // stays at 0.
        assertEquals(0, store.getScrollPosition("John").first())
        store.saveScrollPosition("John", 7)
        assertEquals(7, store.getScrollPosition("john").first())
        assertEquals(0, store.getScrollPosition("Mark").first())
    }
}
