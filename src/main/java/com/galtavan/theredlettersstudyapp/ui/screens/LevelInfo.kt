package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * The home screen's study tier: the bar's fill (0 to 1), its colour, its label, and whether the
 * point total is shown.
 */
data class LevelInfo(
    val progress: Float,
    val color: Color,
    val label: String,
    val showPoints: Boolean
)
