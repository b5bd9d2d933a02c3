/*
 * Applies a rename from the dialog's shared state by passing the target folder and the new name to
 * the view model, then closes the dialog.
 */
package com.example.xget.ui.screens.home

import androidx.compose.runtime.MutableState
import com.example.xget.data.local.FolderEntity

internal class RenameFolderConfirmAction(
    private val viewModel: HomeViewModel,
    private val newFolderName: MutableState<String>,
    private val renameFolderTarget: MutableState<FolderEntity?>,
    private val showRenameFolderDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // A blank name such as "  " does nothing, and the dialog stays open.
        if (!newFolderName.value.isBlank()) {
            viewModel.renameFolder(renameFolderTarget.value!!, newFolderName.value)
            showRenameFolderDialog.value = false
        }
    }
}
