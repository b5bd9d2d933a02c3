/*
 * Resumes one task by passing the captured task's id to the view model's resumeTask.
 */
package com.example.xget.ui.screens.download

import com.example.xget.data.local.DownloadTaskEntity

internal class ResumeTaskAction(
    private val viewModel: DownloadViewModel,
    private val task: DownloadTaskEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.resumeTask(task.id)
    }
}
