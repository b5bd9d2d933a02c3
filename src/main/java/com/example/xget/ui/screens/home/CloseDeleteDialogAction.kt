/*
 * Hides the delete-folder dialog when invoked by setting its shared visibility state to false.
 */
package com.example.xget.ui.screens.home

import androidx.compose.runtime.MutableState

internal class CloseDeleteDialogAction(
    private val showDeleteFolderDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showDeleteFolderDialog.value = false
    }
}
