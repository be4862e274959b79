/*
 * Builds the app's single navigation graph and the shared objects its screens use. One nav
 * controller, one data repository, one scroll-position store and one study-progress store are
 * created once. Each string route is mapped to a screen that receives the instances it needs.
 * Every screen gets the same navController, so any screen can switch to another route by its name.
 */
package com.galtavan.theredlettersstudyapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.galtavan.theredlettersstudyapp.data.DataRepository
import com.galtavan.theredlettersstudyapp.data.ScrollPositionDataStore
import com.galtavan.theredlettersstudyapp.data.StudyProgressDataStore
import com.galtavan.theredlettersstudyapp.ui.screens.GospelScreen
import com.galtavan.theredlettersstudyapp.ui.screens.HarmonyScreen
import com.galtavan.theredlettersstudyapp.ui.screens.HomeScreen
import com.galtavan.theredlettersstudyapp.ui.screens.ParallelScreen

@Composable
fun TheRedLettersApp() {
    val navController = rememberNavController()
    val context = LocalContext.current
    // remember keeps the same repository and stores across recompositions, so every route below
    // sees one instance. A configuration change that recreates the activity builds new ones.
    val repository = remember { DataRepository(context) }
    val scrollPositionStore = remember { ScrollPositionDataStore(context) }
    val progressStore = remember { StudyProgressDataStore(context) }

    // startDestination must match one of the route strings declared below, so "home" is the first
    // screen shown on launch.
    NavHost(navController = navController, startDestination = "home") {
        composable("home") {
            HomeScreen(navController = navController, studyDataStore = progressStore)
        }
        composable("harmony") {
            HarmonyScreen(repository = repository, studyDataStore = progressStore, navController = navController)
        }
        // The four gospel routes build the same screen and differ only in book, sharing one
        // scrollPositionStore and one progressStore.
        composable("matthew") {
            // The route is lowercase while book is the capitalised name. Adding a gospel means
            // adding both a new route string and its matching book value.
            GospelScreen(
                book = "Matthew",
                repository = repository,
                scrollPositionStore = scrollPositionStore,
                studyDataStore = progressStore,
                navController = navController
            )
        }
        composable("mark") {
            GospelScreen(
                book = "Mark",
                repository = repository,
                scrollPositionStore = scrollPositionStore,
                studyDataStore = progressStore,
                navController = navController
            )
        }
        composable("luke") {
            GospelScreen(
                book = "Luke",
                repository = repository,
                scrollPositionStore = scrollPositionStore,
                studyDataStore = progressStore,
                navController = navController
            )
        }
        composable("john") {
            GospelScreen(
                book = "John",
                repository = repository,
                scrollPositionStore = scrollPositionStore,
                studyDataStore = progressStore,
                navController = navController
            )
        }
        // Unlike the gospel routes, the parallel route gets no scrollPositionStore, only the
        // repository and the progress store.
        composable("parallel") {
            ParallelScreen(
                repository = repository,
                studyDataStore = progressStore,
                navController = navController
            )
        }
    }
}
