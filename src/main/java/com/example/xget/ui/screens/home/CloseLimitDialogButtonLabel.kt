/*
 * Supplies the fixed 知道了 text as the content of the limit dialog's close button; invoke takes the
 * button's RowScope as a parameter.
 */
package com.example.xget.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the button that closes the limit dialog.
 */
internal object CloseLimitDialogButtonLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text("知道了")
    }
}
