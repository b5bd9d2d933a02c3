/*
 * Closes the delete-all confirmation dialog, asks the view model to delete every completed task,
 * and shows a toast from the deletion's completion callback.
 */
package com.example.xget.ui.screens.download

import android.content.Context
import androidx.compose.runtime.MutableState

internal class DeleteAllCompletedAction(
    private val viewModel: DownloadViewModel,
    private val showDeleteAllDialog: MutableState<Boolean>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // The dialog is hidden before the deletion starts, so closing it does not wait on the
        // callback.
        showDeleteAllDialog.value = false
        // The first parameter keeps its default value
        viewModel.deleteAllCompletedTasks {
            ShowAllDeletedToast(context).invoke()
        }
    }
}
