/*
 * Header for the paused section: passes a fixed label, the size of the given list and a fixed
 * opaque color to SectionHeader. An empty list shows 0.
 */
package com.example.xget.ui.screens.download

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.xget.data.local.DownloadTaskEntity

@Composable
internal fun LazyItemScope.PausedSectionHeader(paused: List<DownloadTaskEntity>) {
    SectionHeader("已暂停", paused.size, Color(0xFFF59E0B))
}
