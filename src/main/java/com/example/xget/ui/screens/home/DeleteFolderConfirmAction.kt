/*
 * Confirms a folder deletion by asking the view model to delete the targeted folder by its id,
 * then hides the delete dialog.
 */
package com.example.xget.ui.screens.home

import androidx.compose.runtime.MutableState
import com.example.xget.data.local.FolderEntity

internal class DeleteFolderConfirmAction(
    private val viewModel: HomeViewModel,
    private val deleteFolderTarget: MutableState<FolderEntity?>,
    private val showDeleteFolderDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // Requires a target to be set; a null target throws here and leaves the dialog open.
        viewModel.deleteFolder(deleteFolderTarget.value!!.id)
        showDeleteFolderDialog.value = false
    }
}
