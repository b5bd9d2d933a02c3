package com.example.xget.ui.screens.download

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.example.xget.ui.theme.TextSecondary

/** The downloads destination: running, paused, failed and completed tasks, each section with its header. */
@Composable
fun DownloadScreen(navController: NavController, viewModel: DownloadViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val tasks by viewModel.tasks.collectAsState()
    val running = tasks.filter { it.status == 1 }
    val paused = tasks.filter { it.status == 2 }
    val failed = tasks.filter { it.status == 4 }
    val completed = tasks.filter { it.status == 3 }
    val showMenu = remember { mutableStateOf(false) }
    val showDeleteAllDialog = remember { mutableStateOf(false) }

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item { Text("下载管理", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(vertical = 12.dp)) }
        if (tasks.isEmpty()) {
            item { Text("暂无下载任务", color = TextSecondary) }
        }
        if (running.isNotEmpty()) {
            item { RunningSectionHeader(running) }
            items(running.size, RunningItemKey({ it.id }, running), RunningItemContentType(RunningNullItemType, running), RunningDownloadItemContent(running, viewModel, navController))
        }
        if (paused.isNotEmpty()) {
            item { PausedSectionHeader(paused) }
            items(paused.size, PausedItemKey({ it.id }, paused), PausedItemContentType(PausedNullItemType, paused), PausedDownloadItemContent(paused, viewModel, navController))
        }
        if (failed.isNotEmpty()) {
            item { FailedSectionHeader(failed) }
            items(failed.size, FailedItemKey({ it.id }, failed), FailedItemContentType(FailedNullItemType, failed), FailedDownloadItemContent(failed, viewModel, navController))
        }
        if (completed.isNotEmpty()) {
            item { CompletedHeaderItem(completed, showMenu, showDeleteAllDialog) }
            items(completed.size, CompletedItemKey({ it.id }, completed), CompletedItemContentType(CompletedNullItemType, completed), CompletedDownloadItemContent(completed, viewModel, navController))
        }
    }

    if (showDeleteAllDialog.value) {
        AlertDialog(
            onDismissRequest = DismissDeleteAllDialogAction(showDeleteAllDialog),
            title = { Text("删除全部已完成") },
            text = { Text("将删除 ${completed.size} 个已完成的视频及其文件") },
            confirmButton = { TextButton(onClick = DeleteAllCompletedAction(viewModel, showDeleteAllDialog, context)) { Text("全部删除") } },
            dismissButton = { TextButton(onClick = DismissDeleteAllDialogAction(showDeleteAllDialog)) { Text("取消") } }
        )
    }
}
