/*
 * Draws the fixed 删除文件夹 text for the title slot of the delete-folder dialog.
 */
package com.example.xget.ui.screens.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Title of the delete-folder dialog.
 */
internal object DeleteFolderDialogTitle {
    @Composable
    operator fun invoke() {
        Text("删除文件夹")
    }
}
