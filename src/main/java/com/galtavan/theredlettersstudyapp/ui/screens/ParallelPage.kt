/*
 * Renders one pager page for a parallel section: a bold red place-mark header above a selectable
 * body. ParallelPage finds its section by page index in the shared state list. ParallelSectionBody
 * then lists each non-empty book's verses under an uppercase label, in the fixed order Matthew,
 * Mark, Luke, John.
 */
package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galtavan.theredlettersstudyapp.data.ParallelSection
import com.galtavan.theredlettersstudyapp.data.toAnnotatedString
import com.galtavan.theredlettersstudyapp.ui.theme.bloodRed

@Composable
fun PagerScope.ParallelPage(
    index: Int,
    sections: MutableState<List<ParallelSection>>
) {
    // Reading sections.value during composition makes this page recompose when the list is
    // replaced, and index must be within the list's bounds or the lookup throws.
    val section = sections.value[index]

    Column(
        Modifier
            .fillMaxSize()
            .padding(vertical = 8.dp),
        Arrangement.Top,
        Alignment.Start
    ) {
        // Bold red place-mark header
        Text(
            text = section.placeMark,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
            fontWeight = FontWeight.Bold,
            color = bloodRed
        )

        // Lets the user select and copy the section text
        SelectionContainer {
            ParallelSectionBody(section)
        }
    }
}

/**
 * The section's verses, book by book, for the books that have any.
 */
@Composable
private fun ParallelSectionBody(section: ParallelSection) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Books with empty verse lists are dropped, so a section with only Luke verses shows just
        // a LUKE label followed by those verses.
        listOf(
            "Matthew" to section.matthew,
            "Mark" to section.mark,
            "Luke" to section.luke,
            "John" to section.john,
        ).filter { it.second.isNotEmpty() }.forEach { (book, verses) ->
            Text(book.uppercase(), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
            // Each verse is its own Text, so labels and verses alike sit 4.dp apart in the
            // enclosing column.
            verses.forEach { Text(it.toAnnotatedString(), style = MaterialTheme.typography.bodyMedium) }
        }
    }
}
