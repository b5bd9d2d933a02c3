/*
 * Shows one fixed Text as button content; invoke takes the button's RowScope, which callers pass
 * as this from the content lambda.
 */
package com.example.xget.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the button that downloads the link on the clipboard.
 */
internal object PasteAndDownloadButtonLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text("粘贴并下载")
    }
}
