@file:JvmName("StudyProgressDataStoreKt")

package com.galtavan.theredlettersstudyapp.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * A top-level delegate, so every caller shares one DataStore for this file.
 */
internal val Context.studyDataStore: DataStore<Preferences> by preferencesDataStore(name = "study_progress")
