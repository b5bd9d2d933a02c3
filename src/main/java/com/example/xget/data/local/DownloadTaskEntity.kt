package com.example.xget.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * status: 1 downloading, 2 paused, 3 completed, 4 failed. progress is 0..1; remainingTime is in
 * milliseconds, -1 when unknown. A null folderId means the task is uncategorized.
 */
@Entity(tableName = "downloads")
data class DownloadTaskEntity(
    @PrimaryKey val id: String,
    val title: String,
    val url: String,
    val savePath: String,
    val folderId: String?,
    val status: Int,
    val downloadedSize: Long = 0L,
    val totalSize: Long? = null,
    val progress: Float = 0f,
    val speed: Long = 0L,
    val remainingTime: Long = -1L,
    val duration: String? = null,
    val errorMessage: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val completedAt: Long? = null
)
