/*
 * Pauses one task by passing the captured task's id to the view model's pauseTask.
 */
package com.example.xget.ui.screens.download

import com.example.xget.data.local.DownloadTaskEntity

internal class PauseTaskAction(
    private val viewModel: DownloadViewModel,
    private val task: DownloadTaskEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.pauseTask(task.id)
    }
}
