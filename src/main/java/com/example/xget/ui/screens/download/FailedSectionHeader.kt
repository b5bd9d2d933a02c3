/*
 * Header for the failed-task section: passes a fixed label, the size of the given list and a fixed
 * opaque color to SectionHeader. An empty list shows a count of 0.
 */
package com.example.xget.ui.screens.download

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.xget.data.local.DownloadTaskEntity

@Composable
internal fun LazyItemScope.FailedSectionHeader(failed: List<DownloadTaskEntity>) {
    SectionHeader("下载失败", failed.size, Color(0xFFEF4444))
}
