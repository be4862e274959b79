package com.galtavan.theredlettersstudyapp

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.galtavan.theredlettersstudyapp.ui.theme.BloodRed

/**
 * The activity's content: the app's dark theme (the screens draw white text on black) around the
 * navigation graph.
 */
@Composable
fun MainActivityContent() {
    MaterialTheme(
        colorScheme = darkColorScheme(primary = BloodRed, background = Color.Black, surface = Color.Black)
    ) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            TheRedLettersApp()
        }
    }
}
