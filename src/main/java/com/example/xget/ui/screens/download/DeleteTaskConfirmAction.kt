/*
 * Confirms deleting one task: deletes it by id through the view model, then hides the single-task
 * delete dialog.
 */
package com.example.xget.ui.screens.download

import androidx.compose.runtime.MutableState
import com.example.xget.data.local.DownloadTaskEntity

internal class DeleteTaskConfirmAction(
    private val viewModel: DownloadViewModel,
    private val task: DownloadTaskEntity,
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only the id is passed on, so the other fields of the captured entity play no part in the
        // deletion.
        viewModel.deleteTask(task.id)
        showDeleteDialog.value = false
    }
}
