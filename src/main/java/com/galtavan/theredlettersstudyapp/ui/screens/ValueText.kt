/*
 * Shows one string as white body text, as a composable of LazyItemScope that never reads the
 * scope.
 */
package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A single line of section content, rendered as white body text.
 */
internal class ValueText(
    private val value: String
) : @Composable (LazyItemScope) -> Unit {
    /**
     * Call an instance inside an item's content, as in `item { ValueText(value)(this) }`.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The string is shown exactly as given, with no trimming or formatting.
        Text(
            text = value,
            style = MaterialTheme.typography.bodyLarge,
            color = Color.White,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
    }
}
