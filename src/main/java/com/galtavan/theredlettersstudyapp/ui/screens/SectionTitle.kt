package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galtavan.theredlettersstudyapp.data.HarmonySection
import com.galtavan.theredlettersstudyapp.ui.theme.bloodRed

/**
 * Bold red header showing the title of a Harmony section.
 */
internal class SectionTitle(
    private val section: HarmonySection
) : @Composable (LazyItemScope) -> Unit {
    /**
     * The LazyItemScope parameter is unused. Call an instance inside an item's content, as in
     * `item { SectionTitle(section)(this) }`: handed over as the lambda itself, it is not callable.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Red bold headline with 16dp padding sets section titles apart from the white body lines.
        Text(
            text = section.title,
            style = MaterialTheme.typography.headlineMedium,
            color = bloodRed,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(16.dp)
        )
    }
}
