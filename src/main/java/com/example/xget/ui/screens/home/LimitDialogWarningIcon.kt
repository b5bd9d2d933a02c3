/*
 * Draws the Material warning icon in a fixed tint; the invoke operator on the object lets
 * composable content call it as LimitDialogWarningIcon() with no arguments.
 */
package com.example.xget.ui.screens.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object LimitDialogWarningIcon {
    @Composable
    operator fun invoke() {
        // The content description is null, so accessibility services treat this warning icon as
        // decorative.
        Icon(
            Icons.Default.Warning,
            null,
            tint = Color(4292030255L)
        )
    }
}
