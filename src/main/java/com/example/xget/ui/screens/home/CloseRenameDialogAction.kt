/*
 * Hides the rename-folder dialog when invoked by setting its shared visibility state to false.
 */
package com.example.xget.ui.screens.home

import androidx.compose.runtime.MutableState

internal class CloseRenameDialogAction(
    private val showRenameFolderDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showRenameFolderDialog.value = false
    }
}
