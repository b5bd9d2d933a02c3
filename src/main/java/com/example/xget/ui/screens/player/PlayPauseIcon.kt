/*
 * Draws the 48 dp white play/pause glyph from the shared playing flag, showing pause while playing
 * and play otherwise.
 */
package com.example.xget.ui.screens.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class PlayPauseIcon(private val isPlaying: MutableState<Boolean>) {
    /**
     * The icon reflects only the isPlaying state value and never asks the player directly. Reading
     * that value here makes the icon recompose whenever the flag changes.
     */
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
            contentDescription = "Play/Pause",
            modifier = Modifier.size(48.dp),
            tint = Color.White
        )
    }
}
