/*
 * Draws a white ten-second replay icon that screen readers announce as "Rewind 10s".
 */
package com.example.xget.ui.screens.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun VideoPlayerRewindIcon() {
    // The 32.dp size matches the forward icon, so the two seek controls render at the same size.
    Icon(
        imageVector = Icons.Default.Replay10,
        contentDescription = "Rewind 10s",
        modifier = Modifier.size(32.dp),
        tint = Color.White,
    )
}
