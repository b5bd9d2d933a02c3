/*
 * Shows one fixed Text; the object's invoke operator makes it callable like a composable.
 */
package com.example.xget.ui.screens.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Title of the rename-folder dialog.
 */
internal object RenameFolderDialogTitle {
    @Composable
    operator fun invoke() {
        Text("重命名文件夹")
    }
}
