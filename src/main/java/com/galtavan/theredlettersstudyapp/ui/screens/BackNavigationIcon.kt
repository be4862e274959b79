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
     * Call an instance inside the navigation-icon lambda, as in
     * `navigationIcon = { BackNavigationIcon(navController)() }`: passed as the lambda itself, it is
     * not callable.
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
