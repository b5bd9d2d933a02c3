/*
 * Renders one download task as a clickable card with a one-line title, a status line built from
 * the task's status code, a progress bar while the task is downloading or paused, and a row of
 * action buttons. formatSize turns byte counts into the KB or MB text used here and by the folder
 * and home screens; because it calls String.format without a locale, the decimal separator follows
 * the device's default locale. The card holds no state of its own and only forwards taps to the
 * callbacks it is given. Whether the pause and resume buttons appear depends on whether onPause
 * and onResume are null.
 */
package com.example.xget.ui.screens.download

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.xget.data.local.DownloadTaskEntity
import com.example.xget.ui.theme.BgCardLight
import com.example.xget.ui.theme.Primary
import com.example.xget.ui.theme.TextSecondary

/** Bytes as "12.3 MB" or "512.0 KB". */
fun formatSize(bytes: Long): String =
    if (bytes >= 1024 * 1024) String.format("%.1f MB", bytes / (1024.0 * 1024.0))
    else String.format("%.1f KB", bytes / 1024.0)

@Composable
fun DownloadTaskCard(
    task: DownloadTaskEntity,
    onPause: (() -> Unit)? = null,
    onResume: (() -> Unit)? = null,
    onDelete: () -> Unit,
    onRestart: () -> Unit,
    onClick: () -> Unit
) {
    // The whole card takes onClick, but the TextButtons inside handle their own taps, so pressing
    // one of them does not also fire onClick.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = BgCardLight)
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(task.title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A missing or non-positive totalSize counts as unknown: a totalSize of 0 gives null
            // here, so the paused line drops its " / total" part and the completed line falls back
            // to downloadedSize.
            val size = task.totalSize?.takeIf { it > 0 }
            val detail = when (task.status) {
                // The percentage is truncated, not rounded, so progress 0.996 shows 99%. Speed is
                // formatted as bytes per second, so a speed of 2621440 shows 2.5 MB/s.
                1 -> "下载中 ${(task.progress * 100).toInt()}%  ${formatSize(task.speed)}/s"
                2 -> "已暂停 ${formatSize(task.downloadedSize)}" + (size?.let { " / ${formatSize(it)}" } ?: "")
                // A non-null duration is appended as it stands, after two spaces.
                3 -> "已完成 ${formatSize(size ?: task.downloadedSize)}" + (task.duration?.let { "  $it" } ?: "")
                else -> "下载失败" + (task.errorMessage?.let { ": $it" } ?: "")
            }
            // Only status 4 is drawn in Primary. Any other status that falls into the else branch
            // shows the failure text in TextSecondary.
            Text(detail, color = if (task.status == 4) Primary else TextSecondary, fontSize = 12.sp)
            if (task.status == 1 || task.status == 2) {
                // The bar appears for statuses 1 and 2 only. Its lambda reads task.progress when
                // the bar draws, using the same fraction as the percentage above.
                LinearProgressIndicator(progress = { task.progress }, modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp))
            }
            Row {
                // Pause and resume buttons appear only when the caller passes those callbacks.
                // Restart and delete are always shown, whatever the status.
                onPause?.let { TextButton(onClick = it) { Text("暂停") } }
                onResume?.let { TextButton(onClick = it) { Text("继续") } }
                TextButton(onClick = onRestart) { Text("重新下载") }
                TextButton(onClick = onDelete) { Text("删除", color = Primary) }
            }
        }
    }
}
