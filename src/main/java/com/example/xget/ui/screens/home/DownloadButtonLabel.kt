/*
 * Draws the fixed 下载 text inside the button that downloads a resolution, taking the button's
 * RowScope as a parameter.
 */
package com.example.xget.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the button that downloads the chosen resolution.
 */
internal object DownloadButtonLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text("下载")
    }
}
