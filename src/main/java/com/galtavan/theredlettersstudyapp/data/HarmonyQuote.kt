package com.galtavan.theredlettersstudyapp.data

/**
 * One quoted line; isJesusSpeaking is stored apart from the speaker string.
 */
data class HarmonyQuote(
    val speaker: String,               // Speaker name
    val text: String,                  // The quoted dialogue
    val isJesusSpeaking: Boolean       // True if this quote is spoken by Jesus
)
