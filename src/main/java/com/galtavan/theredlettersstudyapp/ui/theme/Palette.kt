package com.galtavan.theredlettersstudyapp.ui.theme

import androidx.compose.ui.graphics.Color

val bloodRed = BloodRed

// The four books' colours
val matthewPurple = Color(0xFFB39DDB)
val markScarlet = Color(0xFFFF8A65)
val lukeWhite = Color(0xFFF5F5F5)
val johnBlue = Color(0xFF90CAF9)

// The study tiers' colours
val bronze = Color(0xFFCD7F32)
val silver = Color(0xFFC0C0C0)
val gold = Color(0xFFFFD700)
val white = Color(0xFFFFFFFF)
