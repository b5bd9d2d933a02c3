/*
 * Opens the folder dialog by setting its shared visibility flag to true.
 */
package com.example.xget.ui.screens.download

import androidx.compose.runtime.MutableState

internal class ShowFolderDialogAction(
    private val showFolderDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showFolderDialog.value = true
    }
}
