/*
 * Shows one fixed Text; the object's invoke operator makes it callable like a composable.
 */
package com.example.xget.ui.screens.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Title of the new-folder dialog.
 */
internal object NewFolderDialogTitle {
    @Composable
    operator fun invoke() {
        Text("新建文件夹")
    }
}
