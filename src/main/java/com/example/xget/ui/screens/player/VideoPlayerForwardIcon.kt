/*
 * Draws a white ten-second forward icon that screen readers announce as "Forward 10s".
 */
package com.example.xget.ui.screens.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun VideoPlayerForwardIcon() {
    // It is sized to 32.dp here, unlike the back, playlist and rotate icons, which keep Icon's
    // default size.
    Icon(
        imageVector = Icons.Default.Forward10,
        contentDescription = "Forward 10s",
        modifier = Modifier.size(32.dp),
        tint = Color.White,
    )
}
