/*
 * Renders one Harmony event inside a lazy list item by emitting up to three Text elements in
 * order: a semibold blood-red section heading, white description text, and a gray reference line.
 * The class is itself a composable function of LazyItemScope, so an instance is called with the
 * item scope, which it never reads.
 */
package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galtavan.theredlettersstudyapp.data.HarmonyEvent
import com.galtavan.theredlettersstudyapp.ui.theme.bloodRed

/**
 * A Harmony event: its section heading, its description and, when present,
 * the list of its references.
 */
internal class EventItem(
    private val event: HarmonyEvent
) : @Composable (LazyItemScope) -> Unit {
    /**
     * Call an instance inside an item's content, as in `item { EventItem(event)(this) }`.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Text(
            text = event.section,
            style = MaterialTheme.typography.titleLarge,
            color = bloodRed,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(16.dp)
        )
        Text(
            text = event.description,
            style = MaterialTheme.typography.bodyLarge,
            color = Color.White,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
        )
        // An empty reference list emits no row at all, rather than a bare "References: " label.
        if (event.references.isNotEmpty()) {
            // The references are joined with comma and space, so references "A" and "B" show as
            // "References: A, B".
            Text(
                text = "References: ${event.references.joinToString(", ")}",
                style = MaterialTheme.typography.labelMedium,
                color = Color.Gray,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
            )
        }
    }
}
