/*
 * Draws a white screen-rotation icon that screen readers announce as "Rotate".
 */
package com.example.xget.ui.screens.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun VideoPlayerRotateIcon() {
    // The function takes no modifier, so callers cannot resize it, and it renders at Icon's
    // default size.
    Icon(
        imageVector = Icons.Default.ScreenRotation,
        contentDescription = "Rotate",
        tint = Color.White,
    )
}
