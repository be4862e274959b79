package com.galtavan.theredlettersstudyapp.data

/**
 * Represents a section in the Gospel Harmony/Parallel View.
 * Each section contains verses from one or more of the four Gospels
 * that tell the same story or cover the same event/topic.
 */
data class ParallelSection(
    val placeMark: String,
    val matthew: List<Verse> = emptyList(),
    val mark: List<Verse> = emptyList(),
    val luke: List<Verse> = emptyList(),
    val john: List<Verse> = emptyList()
)
