package com.galtavan.theredlettersstudyapp.data

/**
 * Represents a single verse from the Bible.
 */
data class Verse(
    val chapter: Int,
    val verse: Int,
    val text: String,
    val isJesusSpeaking: Boolean = false,
    val redStart: Int? = null,
    val redEnd: Int? = null
)
