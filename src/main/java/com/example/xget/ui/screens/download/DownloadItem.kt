package com.example.xget.ui.screens.download

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.example.xget.data.local.DownloadTaskEntity

/** A task's card with its actions: pause, resume, restart, delete (confirmed), play, save, move. */
@Composable
fun DownloadItem(task: DownloadTaskEntity, viewModel: DownloadViewModel, navController: NavController) {
    val context = LocalContext.current
    val showDeleteDialog = remember { mutableStateOf(false) }
    val showFolderDialog = remember { mutableStateOf(false) }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            viewModel.saveVideo(task, PermissionSuccessToast(context), PermissionFailureToast(context))
        } else {
            PermissionFailureToast(context).invoke()
        }
    }
    Column {
        DownloadTaskCard(
            task = task,
            onPause = if (task.status == 1) PauseTaskAction(viewModel, task) else null,
            onResume = if (task.status == 2 || task.status == 4) ResumeTaskAction(viewModel, task) else null,
            onDelete = ShowDeleteDialogAction(showDeleteDialog),
            onRestart = { viewModel.restartTask(task) },
            onClick = OpenPlayerAction(task, navController)
        )
        if (task.status == 3) {
            Row {
                TextButton(onClick = SaveVideoAction(permissionLauncher, viewModel, task, context)) { Text("保存到相册") }
                TextButton(onClick = ShowFolderDialogAction(showFolderDialog)) { Text("移动到文件夹") }
            }
        }
    }
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = DismissDeleteDialogAction(showDeleteDialog),
            title = { Text("删除任务") },
            text = { Text("确定删除「${task.title}」吗？") },
            confirmButton = { TextButton(onClick = DeleteTaskConfirmAction(viewModel, task, showDeleteDialog)) { Text("确认删除") } },
            dismissButton = { TextButton(onClick = DismissDeleteDialogAction(showDeleteDialog)) { Text("取消") } }
        )
    }
    if (showFolderDialog.value) {
        val folders by viewModel.folders.collectAsState()
        FolderPickerDialog(
            folders = folders,
            onPick = { folder ->
                viewModel.moveTaskToFolder(task.id, folder?.id)
                showFolderDialog.value = false
            },
            onDismiss = { showFolderDialog.value = false }
        )
    }
}
