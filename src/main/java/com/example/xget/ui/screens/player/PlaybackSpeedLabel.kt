/*
 * Renders the current playback speed as bold white text with an x suffix, as content for a
 * Row-scoped slot.
 */
package com.example.xget.ui.screens.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal class PlaybackSpeedLabel(
    private val playbackSpeed: MutableState<Float>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reads playbackSpeed.value during composition, so a change to 1.5f recomposes it to show
        // 1.5x, while 1f shows as 1.0x.
        Text("${playbackSpeed.value}x", color = Color.White, fontWeight = FontWeight.Bold)
    }
}
