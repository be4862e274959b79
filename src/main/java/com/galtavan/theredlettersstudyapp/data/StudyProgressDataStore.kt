/*
 * Keeps a running study-point total in a preferences DataStore, read as a Flow and increased
 * through one atomic edit.
 */
package com.galtavan.theredlettersstudyapp.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Top-level delegate, so every instance shares one store.
 */
internal val Context.studyDataStore: DataStore<Preferences> by preferencesDataStore(name = "study_progress")

/**
 * Manages study progress points using Jetpack DataStore.
 */
class StudyProgressDataStore(private val context: Context) {

    private val STUDY_POINTS_KEY = longPreferencesKey("study_points")

    // Emits 0 until points are first saved.
    val studyPoints: Flow<Long> = context.studyDataStore.data
        .map { preferences ->
            preferences[STUDY_POINTS_KEY] ?: 0L
        }

    suspend fun addPoints(points: Long) {
        // Reading and writing inside one edit keeps concurrent additions from overwriting each
        // other; adding 10 then 5, starting from 0, yields 15.
        context.studyDataStore.edit { preferences ->
            val currentPoints = preferences[STUDY_POINTS_KEY] ?: 0L
            preferences[STUDY_POINTS_KEY] = currentPoints + points
        }
    }
}
