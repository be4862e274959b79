package com.galtavan.theredlettersstudyapp.ui.theme

import androidx.compose.ui.graphics.Color

// The red of the words of Jesus. Palette.kt gives it its lower-case name too: the two names cannot
// share a file, since both would compile to getBloodRed().
val BloodRed = Color(0xFFB71C1C)
