package com.galtavan.theredlettersstudyapp.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * A top-level delegate, so every caller shares one DataStore for this file.
 */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "scroll_positions")

/**
 * Keeps one saved scroll index per Gospel name.
 */
class ScrollPositionDataStore(private val context: Context) {

    /**
     * Create a unique key for each Gospel.
     */
    private fun scrollKey(book: String): Preferences.Key<Int> {
        // Lowercasing makes "John" and "john" share one stored position.
        return intPreferencesKey("${book.lowercase()}_scroll_index")
    }

    /**
     * Flow to observe the stored scroll position for a specific Gospel.
     * @param book Gospel name
     */
    fun getScrollPosition(book: String): Flow<Int> {
        // Emits 0 until a position has been saved for this book.
        return context.dataStore.data.map { prefs ->
            prefs[scrollKey(book)] ?: 0
        }
    }

    /**
     * Save a user's scroll position for a specific Gospel.
     * @param book Gospel name
     * @param index Scroll index
     */
    suspend fun saveScrollPosition(book: String, index: Int) {
        // Overwrites any earlier index saved for this book.
        context.dataStore.edit { preferences ->
            preferences[scrollKey(book)] = index
        }
    }
}
