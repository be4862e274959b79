package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController

/**
 * Top-bar back button that pops the current destination from the back stack.
 */
internal class BackNavigationIcon(
    private val navController: NavController
) : @Composable () -> Unit {
    /**
     * Implementing the composable function type lets an instance be passed directly wherever a
     * navigation-icon lambda is expected.
     */
    @Composable
    override fun invoke() {
        // The Boolean result is ignored, so a tap with nothing to pop does nothing further.
        IconButton(onClick = { navController.popBackStack() }) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                tint = Color.White
            )
        }
    }
}
