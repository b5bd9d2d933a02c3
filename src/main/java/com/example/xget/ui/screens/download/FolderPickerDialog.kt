/*
 * Shows a dialog listing the folder choices, with the uncategorised entry first and a cancel
 * button, and reports a pick through onPick. There is no confirm step, so one tap hands on the
 * choice at once. The dialog does not close itself after a pick, so callers must clear the state
 * that shows it inside onPick, as the home and folder screens do.
 */
package com.example.xget.ui.screens.download

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.example.xget.data.local.FolderEntity

/** Lists the folders and "未分类"; a pick hands on the folder, or null for none. */
@Composable
internal fun FolderPickerDialog(
    folders: List<FolderEntity>,
    onPick: (FolderEntity?) -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("选择文件夹") },
        text = {
            Column {
                TextButton(onClick = { onPick(null) }) { Text("未分类") }
                folders.forEach { folder ->
                    TextButton(onClick = { onPick(folder) }) { Text(folder.name) }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}
