package com.galtavan.theredlettersstudyapp.data

/**
 * Groups events under a title; narrative texts are looked up by key.
 */
data class HarmonySection(
    val title: String,                 // Section title
    val narrative: Map<String, String>,// Declaration or summary texts by key
    val events: List<HarmonyEvent>     // Individual events within this section
)
