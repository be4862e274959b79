package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * Top-bar action button that opens the jump dialog.
 */
internal class JumpActionIcon(
    private val showJumpDialog: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    /**
     * The RowScope parameter goes unused. Call an instance inside a top-bar actions slot, as in
     * `actions = { JumpActionIcon(showJumpDialog)(this) }`.
     */
    @Composable
    override fun invoke(rowScope: RowScope) {
        // This only ever sets the flag to true. Whoever owns the state must reset it to dismiss
        // the dialog.
        IconButton(onClick = { showJumpDialog.value = true }) {
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = "Jump to Page or Event",
                tint = Color.White
            )
        }
    }
}
