/*
 * Draws a white list icon that screen readers announce as "Playlist", at Icon's default size
 * because no modifier is given.
 */
package com.example.xget.ui.screens.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun VideoPlayerPlaylistIcon() {
    Icon(
        imageVector = Icons.Default.List,
        contentDescription = "Playlist",
        tint = Color.White,
    )
}
