/*
 * Types the home screen's state is built from: a sealed screen state that is idle, loading,
 * showing one video's info, failed with a message, or reporting a started download, plus the limit
 * dialog's settings and per-folder totals.
 */
package com.example.xget.ui.screens.home

import com.example.xget.data.local.FolderEntity
import com.example.xget.data.model.VideoInfo

sealed class HomeUiState {
    object Idle : HomeUiState()
    object Loading : HomeUiState()
    data class Success(val videoInfo: VideoInfo) : HomeUiState()
    data class Error(val message: String) : HomeUiState()
    data class DownloadStarted(val folderName: String? = null) : HomeUiState()
}

enum class LimitType { MEMBER_REQUIRED, LIMIT_REACHED }

data class DownloadLimitState(
    val showDialog: Boolean = false,
    val isMember: Boolean = false,
    val message: String = "",
    val type: LimitType = LimitType.LIMIT_REACHED
)

/** A folder with the count and total size of its completed videos. */
data class FolderWithStats(
    val folder: FolderEntity,
    val fileCount: Int,
    val totalSize: Long
)
