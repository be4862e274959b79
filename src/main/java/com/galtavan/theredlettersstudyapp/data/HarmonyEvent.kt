package com.galtavan.theredlettersstudyapp.data

/**
 * One event within a HarmonySection, with its references and quoted dialogue.
 */
data class HarmonyEvent(
    val section: String,               // Section title
    val description: String,           // The main event description (prose)
    val references: List<String>,      // Scripture references for this event
    val quotes: List<HarmonyQuote>     // List of any direct quotes or dialogue in this event
)
