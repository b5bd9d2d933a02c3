/*
 * Draws a white back-arrow icon that screen readers announce as "Back".
 */
package com.example.xget.ui.screens.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun VideoPlayerBackIcon() {
    // The function takes no modifier, so callers cannot resize it, and it keeps Icon's default
    // size.
    Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = "Back",
        tint = Color.White,
    )
}
