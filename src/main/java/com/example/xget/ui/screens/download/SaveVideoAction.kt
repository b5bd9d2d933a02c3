/*
 * Starts saving a task's video. Below Android 10 (API 29) it asks for the legacy external-storage
 * write permission. From API 29 on, it calls saveVideo directly, with toasts for success and
 * failure.
 */
package com.example.xget.ui.screens.download

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import com.example.xget.data.local.DownloadTaskEntity

internal class SaveVideoAction(
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val viewModel: DownloadViewModel,
    private val task: DownloadTaskEntity,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // On this branch saveVideo is not called here, so what happens next rests on the result
        // callback registered with permissionLauncher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            // New toast objects are created on every invoke, and both hold the same context.
            viewModel.saveVideo(
                task,
                SaveSuccessToast(context),
                SaveFailureToast(context)
            )
        }
    }
}
