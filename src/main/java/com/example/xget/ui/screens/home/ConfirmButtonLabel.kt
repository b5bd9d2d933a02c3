/*
 * Draws the fixed 确定 text inside a dialog's confirm button, taking the button's RowScope as a
 * plain parameter.
 */
package com.example.xget.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of a dialog's confirm button.
 */
internal object ConfirmButtonLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text("确定")
    }
}
