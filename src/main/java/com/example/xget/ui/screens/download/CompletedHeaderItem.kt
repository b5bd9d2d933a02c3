/*
 * Builds the completed-section header from SectionHeaderWithMenu using the task count, a fixed
 * colour and the shared menu state; the remembered lambdas keep the same callback instances across
 * recompositions.
 */
package com.example.xget.ui.screens.download

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.example.xget.data.local.DownloadTaskEntity

@Composable
fun CompletedHeaderItem(
    completed: List<DownloadTaskEntity>,
    showMenu: MutableState<Boolean>,
    showDeleteAllDialog: MutableState<Boolean>
) = SectionHeaderWithMenu(
    "已完成", completed.size, Color(0xFF10B981), showMenu.value,
    remember { { showMenu.value = true } },
    remember { { showMenu.value = false } },
    remember {
        {
            // The menu closes before the delete-all dialog opens, so both never show together.
            showMenu.value = false
            showDeleteAllDialog.value = true
        }
    }
)
