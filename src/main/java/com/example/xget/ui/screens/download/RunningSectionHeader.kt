/*
 * Header for the running section: passes a fixed label, the size of the given list and a fixed
 * opaque color to SectionHeader. An empty list shows 0.
 */
package com.example.xget.ui.screens.download

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.xget.data.local.DownloadTaskEntity

@Composable
internal fun LazyItemScope.RunningSectionHeader(running: List<DownloadTaskEntity>) {
    SectionHeader("正在下载", running.size, Color(0xFF4A90E2))
}
